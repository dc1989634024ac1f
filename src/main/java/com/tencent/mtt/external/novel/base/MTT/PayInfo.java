/*
 * Boxed monthly and chapter prices, which may be null, plus a pay status and a maximum number.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class PayInfo extends JceStruct {
    public Long monthlyPrice;
    public Long chapterPrice;
    public int payStatus;
    public int maxNum;
}
