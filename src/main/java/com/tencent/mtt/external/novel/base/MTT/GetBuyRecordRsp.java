/*
 * Reply struct that adds no fields to JceStruct, only its own type.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetBuyRecordRsp extends JceStruct {
}
