/*
 * Plain holder describing one content source of a book: its id, name, url and chapter count.
 */
package com.tencent.mtt.external.novel.base.model;

/**
 * A content source of a book.
 */
public class NovelSourceInfo {
    public int id;
    public String bookId;
    public int sourceId;
    public String sourceName;
    public String sourceUrl;
    public int chapterCount;
    public long updateTime;
}
