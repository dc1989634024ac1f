/*
 * Opens one SQLite file by the given name at schema version 1 and creates seven tables on first
 * open. Each row keeps its object Java-serialized in a data blob, written through toBlob and read
 * back through fromBlob or loadAll. The store classes share one instance and build their own
 * queries on it.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The module's one database. Each table has the columns that are queried and one blob column,
 * data, that holds the stored object itself.
 */
public class NovelDatabase extends SQLiteOpenHelper {

    public NovelDatabase(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables with a composite or text primary key (chapter_list, content, payment,
        // offline_cache) hold one row per key, so an insert that replaces on conflict overwrites
        // the old row. shelf, pending_op and ad use an autoincrement _id, whose order is insertion
        // order.
        db.execSQL("CREATE TABLE shelf (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, book_id TEXT, cp_id INTEGER, list_type INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE pending_op (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, create_time INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE chapter_list (book_id TEXT PRIMARY KEY, data BLOB)");
        db.execSQL("CREATE TABLE content (book_id TEXT, serial_id INTEGER, size INTEGER, data BLOB, PRIMARY KEY (book_id, serial_id))");
        db.execSQL("CREATE TABLE ad (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, expose_url TEXT, data BLOB)");
        db.execSQL("CREATE TABLE payment (user_id TEXT, book_id TEXT, data BLOB, PRIMARY KEY (user_id, book_id))");
        db.execSQL("CREATE TABLE offline_cache (book_id TEXT PRIMARY KEY, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored objects of the rows that match, in the given order.
     */
    <T> ArrayList<T> loadAll(String table, String selection, String[] selectionArgs, String orderBy) {
        // A null selection returns every row, and a null orderBy leaves the order to SQLite. No
        // matching row gives an empty list, never null. The cursor is closed even when a blob
        // fails to deserialize.
        ArrayList<T> items = new ArrayList<T>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"data"}, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                items.add(NovelDatabase.<T>fromBlob(cursor.getBlob(0)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Uses Java serialization: value and everything it holds must be Serializable, or the write
     * fails and is rethrown as an unchecked IllegalArgumentException.
     */
    static byte[] toBlob(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T fromBlob(byte[] blob) {
        try {
            return (T) new ObjectInputStream(new ByteArrayInputStream(blob)).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
