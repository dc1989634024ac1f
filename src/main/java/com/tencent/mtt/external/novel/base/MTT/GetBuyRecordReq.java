/*
 * Request struct with no fields of its own, only the inherited encoding.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetBuyRecordReq extends JceStruct {
}
