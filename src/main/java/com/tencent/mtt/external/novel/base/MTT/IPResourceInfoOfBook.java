/*
 * One resource entry of a book: a url, its wording and an open flag.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class IPResourceInfoOfBook extends JceStruct {
    public String url = "";
    public String wording = "";
    public int open;
}
