/*
 * Chapter update reply: a return code, chapter ids, a long cookie, serials, and an anchor with its
 * position.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class UpdateChapterRsp extends JceStruct {
    public int retCode;
    public ArrayList<Integer> chapterIds;
    public long cookie;
    public ArrayList<BookSerial> serials;
    public Anchor anchor;
    public int anchorPos;
}
