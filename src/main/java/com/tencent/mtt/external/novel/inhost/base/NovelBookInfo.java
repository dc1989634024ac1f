package com.tencent.mtt.external.novel.inhost.base;

/**
 * A book of the shelf, the history or a local file, as the module keeps it.
 */
public class NovelBookInfo {
    public String bookName;
    public int bookType;
    public String fileName;
    public long fileSize;
    public String filePath;
    public int sourceType;
}
