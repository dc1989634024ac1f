/*
 * Stores NovelDownloadItem records in the payment table, keyed by the current user and book id.
 * Every method reads the user afresh, so after a sign-in or sign-out the same calls work on
 * another user's rows.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;

import java.util.ArrayList;

/**
 * The purchased-book records of each user (as ShelfStorage keeps its books), one row per book.
 */
public class NovelPaymentStore {
    final NovelDatabase db;

    public NovelPaymentStore(NovelDatabase db) {
        this.db = db;
    }

    /**
     * The user is taken when the row is built, not when the store was made.
     */
    private static ContentValues values(NovelDownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("user_id", ShelfStorage.user());
        values.put("book_id", item.bookId);
        values.put("data", NovelDatabase.toBlob(item));
        return values;
    }

    public ArrayList<NovelDownloadItem> loadAll() {
        return db.loadAll("payment", "user_id = ?", new String[]{ShelfStorage.user()}, null);
    }

    public void insert(NovelDownloadItem item) {
        // With CONFLICT_REPLACE, a second insert for the same user and book replaces the first
        // row.
        db.getWritableDatabase().insertWithOnConflict("payment", null, values(item), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(NovelDownloadItem item) {
        // Only an existing row of the current user changes; if there is none, nothing is written.
        db.getWritableDatabase().update("payment", values(item), "user_id = ? AND book_id = ?", new String[]{ShelfStorage.user(), item.bookId});
    }

    public void deleteAll() {
        db.getWritableDatabase().delete("payment", "user_id = ?", new String[]{ShelfStorage.user()});
    }

    /**
     * Each insert commits on its own, so a failure midway leaves the items before it stored.
     */
    public void insertAll(ArrayList<NovelDownloadItem> items) {
        for (NovelDownloadItem item : items) {
            insert(item);
        }
    }
}
