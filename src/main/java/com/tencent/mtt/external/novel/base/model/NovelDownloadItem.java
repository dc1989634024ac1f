/*
 * Serializable holder for one book's paid flag and download status, pause state, progress and
 * size. toString logs the id, paid flag, status and progress.
 */
package com.tencent.mtt.external.novel.base.model;

/**
 * The paid and download state of one book.
 */
public class NovelDownloadItem implements java.io.Serializable {
    public String bookId;
    public boolean paid;
    public int status;
    public String message;
    public boolean paused;
    public float progress;
    public long totalSize;

    @Override
    public String toString() {
        return "NovelDownloadItem{" + bookId + ",paid=" + paid + ",status=" + status + ",progress=" + progress + "}";
    }
}
