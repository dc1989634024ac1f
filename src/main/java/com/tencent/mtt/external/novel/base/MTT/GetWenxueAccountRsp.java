/*
 * Reply struct with no fields of its own beyond JceStruct.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetWenxueAccountRsp extends JceStruct {
}
