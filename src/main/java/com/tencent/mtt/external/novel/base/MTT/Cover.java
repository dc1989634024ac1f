/*
 * Cover image urls of a book in three sizes, each empty until set.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class Cover extends JceStruct {
    public String url = "";
    public String smallUrl = "";
    public String largeUrl = "";
}
