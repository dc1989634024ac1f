/*
 * Protocol struct marking a place in a book by chapter serial, chapter id, content id and an
 * offset.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class Anchor extends JceStruct {
    public int serialId;
    public int chapterSerialId;
    public int chapterId;
    public String chapterName = "";
    public String info = "";
    public int contentId;
    public int offset;
}
