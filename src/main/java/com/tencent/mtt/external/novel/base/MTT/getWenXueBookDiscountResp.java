/*
 * Reply struct without fields of its own.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getWenXueBookDiscountResp extends JceStruct {
}
