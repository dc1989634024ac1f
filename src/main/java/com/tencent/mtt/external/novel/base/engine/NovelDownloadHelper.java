/*
 * Holds one optional download callback and deletes a book's epub file through the storage of its
 * NovelContext.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;

/**
 * The epub downloads of the books, kept in the local file cache.
 */
public class NovelDownloadHelper {
    /**
     * Hears of the downloads while one is set.
     */
    public interface DownloadCallback {
    }

    final NovelContext context;
    DownloadCallback callback;

    public NovelDownloadHelper(NovelContext context) {
        this.context = context;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * The downloads are over: nobody is told of them any more.
     */
    public void clearTasks() {
        // Only the callback is dropped here; no file is touched.
        callback = null;
    }

    /**
     * Deletes the book's downloaded epub.
     */
    public void remove(String bookId) {
        // The name passed to getEpubFile is the book id plus ".epub": book "123" gives "123.epub".
        FileUtils.deleteQuietly(context.storage.getEpubFile(bookId + ".epub"));
    }
}
