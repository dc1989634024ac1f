/*
 * Mutable holder for one book file download: its url and target path, downloaded against total
 * bytes, finished flag, status and timing.
 */
package com.tencent.mtt.external.novel.base.model;

/**
 * A file download of a book.
 */
public class NovelDownloadInfo {
    public int id;
    public String bookId;
    public String bookName;
    public String url;
    public String filePath;
    public long totalSize;
    public long downloadedSize;
    public boolean finished;
    public int status;
    public long startTime;
    public long endTime;
    public int type;
    public String extra;
}
