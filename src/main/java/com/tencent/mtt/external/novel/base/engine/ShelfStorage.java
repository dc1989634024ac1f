/*
 * Wraps the shelf and pending_op tables. Every read and write is scoped to user() at the time of
 * the call, books round-trip as serialized blobs, and each book read back gets its row id. saveAll
 * rewrites a whole list in one transaction, so _id order follows the list order. insertAsync adds
 * a single book without duplicating one that saveAll already stored.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.common.dao.async.AsyncDaoResult;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The shelf and history books of each user (the signed-in account, else the guest), one row per
 * book and cp, in shelf order, and the shelf operations that could not reach the server.
 */
public class ShelfStorage {
    final NovelDatabase db;

    public ShelfStorage(NovelDatabase db) {
        this.db = db;
    }

    /**
     * The current user: the signed-in account, else the guest. The payment and ad stores keep their
     * rows by it too.
     */
    static String user() {
        // Read on every call, never cached, so a change of account moves all later reads and
        // writes to the new user's rows.
        return AccountManager.getInstance().getCurrentUserId();
    }

    /**
     * list_type comes from the book itself, so the book's own listType decides which list its row
     * belongs to.
     */
    private static ContentValues values(NovelBookInfo book) {
        ContentValues values = new ContentValues();
        values.put("user_id", user());
        values.put("book_id", book.bookId);
        values.put("cp_id", book.cpId);
        values.put("list_type", book.listType);
        values.put("data", NovelDatabase.toBlob(book));
        return values;
    }

    /**
     * The current user's books: listType 2 gives the shelf and the history together; cpId 0 gives
     * every cp. Each book gets its row id.
     */
    public ArrayList<NovelBookInfo> query(int listType, int cpId) {
        return query(user(), listType, cpId);
    }

    public ArrayList<NovelBookInfo> query(String userId, int listType, int cpId) {
        ArrayList<NovelBookInfo> books = new ArrayList<NovelBookInfo>();
        // Arguments are bound as text, and SQLite never finds a text value equal to the integer 2,
        // so the CAST is needed for the two wildcard tests; the list_type and cp_id columns
        // convert the text themselves. With listType 1 and cpId 0, the test 1 = 2 fails, so
        // list_type must be 1, while 0 = 0 holds, so any cp matches.
        Cursor cursor = db.getReadableDatabase().query("shelf", new String[]{"_id", "data"},
                "user_id = ? AND (CAST(? AS INTEGER) = 2 OR list_type = ?) AND (CAST(? AS INTEGER) = 0 OR cp_id = ?)",
                new String[]{userId, "" + listType, "" + listType, "" + cpId, "" + cpId}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                NovelBookInfo book = NovelDatabase.fromBlob(cursor.getBlob(1));
                // rowId is taken from the row, not the blob, so any stale value inside the stored
                // object is overwritten.
                book.rowId = cursor.getInt(0);
                books.add(book);
            }
        } finally {
            cursor.close();
        }
        return books;
    }

    public void update(NovelBookInfo book) {
        // Matches on user, book and cp. list_type and data are rewritten, so the row may change
        // list; with no matching row nothing changes.
        db.getWritableDatabase().update("shelf", values(book), "user_id = ? AND book_id = ? AND cp_id = ?",
                new String[]{user(), book.bookId, "" + book.cpId});
    }

    /**
     * The result is the new row id, or the book's row when a save of the whole list stored it first.
     */
    public AsyncDaoResult<Long> insertAsync(NovelBookInfo book) {
        // Values and key are built on the calling thread, so the row goes to the user current at
        // this call even if the task runs after an account change.
        final ContentValues values = values(book);
        final String[] key = {values.getAsString("user_id"), book.bookId, "" + book.cpId};
        return new AsyncDaoResult<Long>(new Callable<Long>() {
            public Long call() {
                // One transaction, so a list save on another thread comes wholly before or after.
                SQLiteDatabase database = db.getWritableDatabase();
                database.beginTransaction();
                try {
                    Cursor cursor = database.query("shelf", new String[]{"_id"}, "user_id = ? AND book_id = ? AND cp_id = ?", key, null, null, null);
                    try {
                        // An existing row returns its id without a write. The transaction then
                        // ends unmarked, which discards nothing since nothing was written.
                        if (cursor.moveToFirst()) {
                            return Long.valueOf(cursor.getLong(0));
                        }
                    } finally {
                        cursor.close();
                    }
                    // insertOrThrow raises SQLException instead of returning -1, so a failed
                    // insert never yields a bogus id.
                    Long rowId = Long.valueOf(database.insertOrThrow("shelf", null, values));
                    database.setTransactionSuccessful();
                    return rowId;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    public void delete(NovelBookInfo book) {
        db.getWritableDatabase().delete("shelf", "user_id = ? AND book_id = ? AND cp_id = ?", new String[]{user(), book.bookId, "" + book.cpId});
    }

    /**
     * Pending ops carry no user column, and each call adds a new row with no duplicate check.
     */
    public void addPendingOp(NovelChapter op) {
        ContentValues values = new ContentValues();
        values.put("book_id", op.bookId);
        values.put("create_time", op.createTime);
        values.put("data", NovelDatabase.toBlob(op));
        db.getWritableDatabase().insert("pending_op", null, values);
    }

    /**
     * Replaces the current user's stored books of listType (2: all of them) with the list, in its
     * order.
     */
    public void saveAll(ArrayList<NovelBookInfo> books, int listType) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a failure midway rolls back and
            // leaves the earlier rows. listType 2 clears both lists, and an empty list just
            // clears.
            database.delete("shelf", "user_id = ? AND (CAST(? AS INTEGER) = 2 OR list_type = ?)", new String[]{user(), "" + listType, "" + listType});
            for (NovelBookInfo book : books) {
                // Each book gets its new _id, assigned in list order, so query returns the books
                // in this order. The stored list_type is each book's own, not listType.
                book.rowId = (int) database.insertOrThrow("shelf", null, values(book));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
