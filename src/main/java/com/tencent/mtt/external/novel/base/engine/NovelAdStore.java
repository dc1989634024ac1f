/*
 * Reads and writes NovelAdInfo rows in the ad table, scoped to the current user from
 * ShelfStorage.user(). Each row holds the user, the expose url and the whole info stored as a
 * blob, and update and delete match on user and expose url.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.ContentValues;

import com.tencent.mtt.external.novel.base.model.NovelAdInfo;

import java.util.ArrayList;

/**
 * The ad records of each user (as ShelfStorage keeps its books), one row per expose url, oldest
 * first.
 */
public class NovelAdStore {
    final NovelDatabase db;

    public NovelAdStore(NovelDatabase db) {
        this.db = db;
    }

    private static ContentValues values(NovelAdInfo info) {
        ContentValues values = new ContentValues();
        values.put("user_id", ShelfStorage.user());
        values.put("expose_url", info.exposeUrl);
        values.put("data", NovelDatabase.toBlob(info));
        return values;
    }

    public ArrayList<NovelAdInfo> loadAll() {
        // Ordering by _id returns the rows in the order they were inserted.
        return db.loadAll("ad", "user_id = ?", new String[]{ShelfStorage.user()}, "_id");
    }

    public void insert(NovelAdInfo info) {
        db.getWritableDatabase().insert("ad", null, values(info));
    }

    public void update(NovelAdInfo info) {
        // The match is on the expose url, so all rows of one user with the same url change
        // together.
        db.getWritableDatabase().update("ad", values(info), "user_id = ? AND expose_url = ?", new String[]{ShelfStorage.user(), info.exposeUrl});
    }

    public void delete(NovelAdInfo info) {
        db.getWritableDatabase().delete("ad", "user_id = ? AND expose_url = ?", new String[]{ShelfStorage.user(), info.exposeUrl});
    }
}
