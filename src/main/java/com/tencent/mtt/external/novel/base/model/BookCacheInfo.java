/*
 * Serializable holder for one book's offline cache record, whose public fields callers set
 * directly. toString gives a compact log line with the download counters.
 */
package com.tencent.mtt.external.novel.base.model;

/**
 * The offline cache record of one book. status 3 means the whole book is cached; progress is the
 * download percentage.
 */
public class BookCacheInfo implements java.io.Serializable {
    public int id;
    public String bookId;
    public String bookName;
    public String author;
    public String filePath;
    public long fileSize;
    public int fileType;
    public long cacheTime;
    public Float progress;
    public int downloaded;
    public int chapIndex;
    public int status;
    public int total;
    public int finishTotal;
    public int mode;
    public int category;
    public int fullDownloadFlag;
    public int sourceType;
    public int bookType;
    public int chapterCount;
    public int serialChapterCount;

    @Override
    public String toString() {
        // Prints downloaded as a fraction of total, e.g. downloaded 12 and total 40 give
        // "downloaded=12/40". progress is a boxed Float, so an unset value prints as null.
        return "BookCacheInfo{" + bookId + ",status=" + status + ",downloaded=" + downloaded + "/" + total
                + ",chapIndex=" + chapIndex + ",mode=" + mode + ",progress=" + progress + "}";
    }
}
