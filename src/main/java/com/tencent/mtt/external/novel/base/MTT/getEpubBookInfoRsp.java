/*
 * Reply with a download url, a free chapter count and a key string.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getEpubBookInfoRsp extends JceStruct {
    public String downloadUrl = "";
    public int freeChapterNum;
    public String epubKey = "";
}
