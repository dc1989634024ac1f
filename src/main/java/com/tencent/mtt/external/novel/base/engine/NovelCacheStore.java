/*
 * Each BookCacheInfo is stored as a blob keyed by book id. The write methods build their values
 * and arguments at once, then wrap the database call in an AsyncDaoResult so that it runs later.
 * loadAll reads on the calling thread.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.async.AsyncDaoResult;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The offline cache records of NovelOfflineManager, one row per book. Writes run on the database
 * thread; the result is the row id (insert) or the number of rows changed.
 */
public class NovelCacheStore implements NovelOfflineManager.NovelCacheDao {
    final NovelDatabase db;

    public NovelCacheStore(NovelDatabase db) {
        this.db = db;
    }

    public AsyncDaoResult insert(BookCacheInfo entity) {
        // The blob is made here, before the Callable, so it holds the entity as it is when insert
        // is called, not when the write runs.
        final ContentValues values = new ContentValues();
        values.put("book_id", entity.bookId);
        values.put("data", NovelDatabase.toBlob(entity));
        return new AsyncDaoResult<Long>(new Callable<Long>() {
            public Long call() {
                // With CONFLICT_REPLACE, a row that clashes on a unique key is deleted and the new
                // one inserted, so the returned id is the new row's.
                return Long.valueOf(db.getWritableDatabase().insertWithOnConflict("offline_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE));
            }
        });
    }

    public ArrayList<BookCacheInfo> loadAll() {
        return db.loadAll("offline_cache", null, null, null);
    }

    public AsyncDaoResult delete(BookCacheInfo entity) {
        final String[] args = {entity.bookId};
        return new AsyncDaoResult<Long>(new Callable<Long>() {
            public Long call() {
                return Long.valueOf(db.getWritableDatabase().delete("offline_cache", "book_id = ?", args));
            }
        });
    }

    public AsyncDaoResult update(BookCacheInfo entity) {
        final ContentValues values = new ContentValues();
        values.put("data", NovelDatabase.toBlob(entity));
        // The arguments are captured now, so a later change to entity.bookId does not change which
        // row the write matches.
        final String[] args = {entity.bookId};
        return new AsyncDaoResult<Long>(new Callable<Long>() {
            public Long call() {
                // Only the data column changes. The result is 0 when no row for the book exists,
                // and update does not add one.
                return Long.valueOf(db.getWritableDatabase().update("offline_cache", values, "book_id = ?", args));
            }
        });
    }
}
