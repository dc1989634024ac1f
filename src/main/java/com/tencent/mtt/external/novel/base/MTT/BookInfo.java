/*
 * Site name, serial number, extra info and an Anchor that go with one chapter's content.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class BookInfo extends JceStruct {
    public String siteName = "";
    public int serialNum;
    public String extraInfo = "";
    public Anchor stAnchor;
}
