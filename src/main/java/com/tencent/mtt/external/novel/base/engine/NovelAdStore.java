package com.tencent.mtt.external.novel.base.engine;

import android.content.ContentValues;

import com.tencent.mtt.external.novel.base.model.NovelAdInfo;

import java.util.ArrayList;

/**
 * The ad records, one row per expose url, oldest first.
 */
public class NovelAdStore {
    final NovelDatabase db;

    public NovelAdStore(NovelDatabase db) {
        this.db = db;
    }

    private static ContentValues values(NovelAdInfo info) {
        ContentValues values = new ContentValues();
        values.put("expose_url", info.exposeUrl);
        values.put("data", NovelDatabase.toBlob(info));
        return values;
    }

    public ArrayList<NovelAdInfo> loadAll() {
        return db.loadAll("ad", null, null, "_id");
    }

    public void insert(NovelAdInfo info) {
        db.getWritableDatabase().insert("ad", null, values(info));
    }

    public void update(NovelAdInfo info) {
        db.getWritableDatabase().update("ad", values(info), "expose_url = ?", new String[]{info.exposeUrl});
    }

    public void delete(NovelAdInfo info) {
        db.getWritableDatabase().delete("ad", "expose_url = ?", new String[]{info.exposeUrl});
    }
}
