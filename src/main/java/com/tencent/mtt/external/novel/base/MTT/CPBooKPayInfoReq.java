/*
 * Payment info request for a book. The price is a boxed Integer, so it can be null.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class CPBooKPayInfoReq extends JceStruct {
    public String bookId = "";
    public String channelId = "";
    public String orderId = "";
    public Integer price;
    public int purchaseType;
}
