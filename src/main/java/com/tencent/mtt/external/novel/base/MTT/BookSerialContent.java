/*
 * One chapter's content in an OptContentRsp: its text, name, book info and payment result.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class BookSerialContent extends JceStruct {
    public BookInfo bookInfo;
    public String serialName = "";
    public String content = "";
    public PayResp payResp;
}
