/*
 * One chapter to act on in an OptContentReq, by serial id, source, url or anchor, with a pay
 * token.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class BookSerialContentKey extends JceStruct {
    public int serialId;
    public String source = "";
    public String url = "";
    public Anchor anchor;
    public String payToken = "";
}
