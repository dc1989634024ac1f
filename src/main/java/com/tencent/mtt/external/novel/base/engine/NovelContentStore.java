/*
 * Stores two kinds of SQLite rows through NovelDatabase: one chapter list blob per book in
 * chapter_list, and one row per chapter in content with its size and blob. Chapter lists are also
 * cached in a map with its own lock. putChapters writes to both the table and the cache,
 * loadChapters fills the cache on a miss, and release and deleteBook drop the cache entry. Reads
 * run on the calling thread except loadContent with a callback. A list returned by loadChapters is
 * the cached object itself, so changes made to it in place are what later saves write back.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.imagecache.support.datasource.BaseDataSubscriber;
import com.tencent.common.imagecache.support.datasource.DataSource;
import com.tencent.mtt.common.dao.async.AsyncDaoResult;
import com.tencent.mtt.external.novel.base.engine.callback.ChapterCallback;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;

/**
 * The chapter lists (the chapter record of a book) and the chapter contents, keyed by book id and
 * serial id. Loaded chapter lists stay in memory until the book is released.
 */
public class NovelContentStore {
    final NovelDatabase db;
    /**
     * Maps each book id to its loaded chapter list. Every access locks the map, while the database
     * calls stay outside the lock.
     */
    private final HashMap<String, ArrayList<ChapterInfo>> chapterLists = new HashMap<String, ArrayList<ChapterInfo>>();

    public NovelContentStore(NovelDatabase db) {
        this.db = db;
    }

    /**
     * Reads only the serial_id column, so no content blob is loaded. An empty set means the book
     * has no stored content.
     */
    private HashSet<Integer> storedSerials(String bookId) {
        HashSet<Integer> serials = new HashSet<Integer>();
        Cursor cursor = db.getReadableDatabase().query("content", new String[]{"serial_id"}, "book_id = ?", new String[]{bookId}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                serials.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            // Closed in finally, so the cursor is released even when the read throws.
            cursor.close();
        }
        return serials;
    }

    /**
     * Stores the whole list as one blob, then puts that same list object in the cache.
     * CONFLICT_REPLACE replaces a row that clashes on a unique key.
     */
    private void putChapters(String bookId, ArrayList<ChapterInfo> chapters) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("data", NovelDatabase.toBlob(chapters));
        db.getWritableDatabase().insertWithOnConflict("chapter_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        synchronized (chapterLists) {
            chapterLists.put(bookId, chapters);
        }
    }

    /**
     * How many of the unit chapters of the list from startSerialId on have no stored content.
     */
    public int computeContentRequest(String bookId, int cpId, int startSerialId, int unit, ArrayList<ChapterInfo> chapters) {
        // One query gives all stored serials, so each chapter is then checked in memory instead of
        // with its own query.
        HashSet<Integer> stored = storedSerials(bookId);
        int missing = 0;
        for (ChapterInfo chapter : chapters) {
            // The range is half-open: with startSerialId 10 and unit 5, serials 10 to 14 count and
            // 15 does not. A serial that is not in the chapters list is never counted, even if its
            // content is missing.
            if (chapter.serialId >= startSerialId && chapter.serialId < startSerialId + unit && !stored.contains(Integer.valueOf(chapter.serialId))) {
                missing++;
            }
        }
        return missing;
    }

    /**
     * The stored content size of the chapter, or null when none is stored.
     */
    public Integer getContentSize(String bookId, int serialId) {
        // The serial id is passed as a string, because query selection arguments are strings.
        Cursor cursor = db.getReadableDatabase().query("content", new String[]{"size"}, "book_id = ? AND serial_id = ?",
                new String[]{bookId, "" + serialId}, null, null, null);
        try {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * True only when a size is stored and it is at least the asked size. For example, a stored
     * size of 500 gives true for 400, false for 600, and no row gives false.
     */
    public boolean hasContent(String bookId, int serialId, int size) {
        Integer stored = getContentSize(bookId, serialId);
        return stored != null && stored.intValue() >= size;
    }

    /**
     * Takes the first matching row, or gives null when the chapter has none.
     */
    private ChapterContentInfo readContent(String bookId, int serialId) {
        ArrayList<ChapterContentInfo> items = db.loadAll("content", "book_id = ? AND serial_id = ?", new String[]{bookId, "" + serialId}, null);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Without a callback the content is read and returned here. With one, it is read on the
     * database thread, handed to the callback on the main thread, and null is returned.
     */
    public ChapterContentInfo loadContent(final String bookId, final int serialId, final ResultCallback callback) {
        // Synchronous path: the read runs on the calling thread.
        if (callback == null) {
            return readContent(bookId, serialId);
        }
        new AsyncDaoResult<ChapterContentInfo>(new Callable<ChapterContentInfo>() {
            public ChapterContentInfo call() {
                return readContent(bookId, serialId);
            }
        }).subscribe(new BaseDataSubscriber<ChapterContentInfo>() {
            protected void onNewResultImpl(DataSource<ChapterContentInfo> result) {
                callback.onResult(result.getResult());
            }

            // A failed read reaches the callback as null, the same as a chapter with no row, so
            // the callback cannot tell the two cases apart.
            protected void onFailureImpl(DataSource<ChapterContentInfo> result) {
                callback.onResult(null);
            }
        });
        // On this path the result arrives only through the callback.
        return null;
    }

    /**
     * The stored chapter list of the book; empty when none is stored.
     */
    public ArrayList<ChapterInfo> loadChapters(String bookId) {
        synchronized (chapterLists) {
            ArrayList<ChapterInfo> chapters = chapterLists.get(bookId);
            // A cache hit returns the cached list itself, not a copy.
            if (chapters != null) {
                return chapters;
            }
        }
        ArrayList<ChapterInfo> chapters = getChapterRecord(bookId);
        if (chapters == null) {
            // A book without a record gets a new empty list that is not cached, so the next call
            // reads the database again.
            return new ArrayList<ChapterInfo>();
        }
        synchronized (chapterLists) {
            chapterLists.put(bookId, chapters);
        }
        return chapters;
    }

    /**
     * Stores the chapter's content. With updateRecord the stored chapter list takes its size. The
     * listener hears of the save of the last chapter of a reply; the save is a preload unless the
     * request's content code carries state flags 3, as a request made for reading does.
     */
    public void saveContent(String bookId, ChapterContentInfo info, boolean updateRecord, ContentSaveListener listener,
                            int cpId, int flags, int contentType, String requestReason, boolean queueDone, boolean last, Integer contentFormat) {
        // Nothing is stored when info or its content is null, but the last-chapter event below
        // still fires.
        if (info != null && info.content != null) {
            // A positive contentSize is kept; otherwise the size is the text length in chars. For
            // example, contentSize 0 with a 3200-char text stores 3200.
            int size = info.contentSize > 0 ? info.contentSize : info.content.length();
            ContentValues values = new ContentValues();
            values.put("book_id", bookId);
            values.put("serial_id", info.serialId);
            values.put("size", size);
            values.put("data", NovelDatabase.toBlob(info));
            // CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing.
            db.getWritableDatabase().insertWithOnConflict("content", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (updateRecord) {
                // This may be the cached list, which is changed in place here and then written
                // back whole.
                ArrayList<ChapterInfo> chapters = loadChapters(bookId);
                ChapterInfo chapter = ChapterInfo.findBySerialId(info.serialId, chapters);
                // A serial missing from the list leaves the record as it is. So does a book
                // without a record, because its empty list finds nothing.
                if (chapter != null) {
                    chapter.contentSize = size;
                    putChapters(bookId, chapters);
                }
            }
        }
        if (last && listener != null) {
            ContentSaveEvent event = new ContentSaveEvent();
            event.bookId = bookId;
            event.fromPreload = !NovelEngine.hasStateFlags(Integer.valueOf(flags), 3);
            listener.onContentSaved(event);
        }
    }

    /**
     * The stored chapter list of the book, or null when the book has no chapter record.
     */
    public ArrayList<ChapterInfo> getChapterRecord(String bookId) {
        // Each chapter_list row holds a whole list as one blob, so the first row is the book's
        // list.
        ArrayList<ArrayList<ChapterInfo>> rows = db.loadAll("chapter_list", "book_id = ?", new String[]{bookId}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * A book without a chapter record but with at least minCount stored chapters gets its chapter
     * list back from the stored contents. Returns whether it did.
     */
    public boolean restoreChapters(String bookId, int minCount) {
        // Any existing record stops the restore, even the empty one addChapterRecord writes.
        if (getChapterRecord(bookId) != null) {
            return false;
        }
        // Ordered by serial_id, so the rebuilt list comes out in catalogue order.
        ArrayList<ChapterContentInfo> contents = db.loadAll("content", "book_id = ?", new String[]{bookId}, "serial_id");
        // For example, minCount 3 with two stored chapters returns false and writes nothing.
        if (contents.size() < minCount) {
            return false;
        }
        ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        for (ChapterContentInfo content : contents) {
            // A rebuilt entry carries only the serial id, name and size; its other ChapterInfo
            // fields keep their defaults.
            ChapterInfo chapter = new ChapterInfo();
            chapter.serialId = content.serialId;
            chapter.serialName = content.serialName;
            chapter.contentSize = content.contentSize;
            chapters.add(chapter);
        }
        putChapters(bookId, chapters);
        return true;
    }

    /**
     * Writes an empty chapter list as the book's record and leaves the cache alone.
     * CONFLICT_IGNORE skips the insert when it clashes on a unique key, so a row already there is
     * kept.
     */
    public void addChapterRecord(NovelBookInfo book) {
        ContentValues values = new ContentValues();
        values.put("book_id", book.bookId);
        values.put("data", NovelDatabase.toBlob(new ArrayList<ChapterInfo>()));
        db.getWritableDatabase().insertWithOnConflict("chapter_list", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Puts on the stack, smallest on top, the chapters from options.readSerialId on whose content
     * is not stored and that may be fetched: the free ones of freeMap, and with a full check also
     * every chapter of an unpriced book or of a paid user. The message, with the stack as obj,
     * then goes to the handler.
     */
    public void checkIntegrity(NovelBookInfo book, Stack<Integer> missing, boolean paid, Map<Integer, Integer> freeMap,
                               Handler handler, Message msg, int type, ChapterIntegrity.Options options) {
        // A book counts as priced when either boxed price is non-null and above 0. If both are
        // null or zero, it counts as unpriced.
        boolean priced = (book.chapterPrice != null && book.chapterPrice.longValue() > 0L)
                || (book.monthlyPrice != null && book.monthlyPrice.longValue() > 0L);
        HashSet<Integer> stored = storedSerials(book.bookId);
        ArrayList<ChapterInfo> chapters = loadChapters(book.bookId);
        // Walks from the end, so the earlier chapters of the list are pushed last and sit on top.
        // For example, with chapters 5, 6 and 7 in that order, none stored, all free and
        // readSerialId 6, it pushes 7 and then 6, so the first pop gives 6.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            Integer serialId = Integer.valueOf(chapters.get(i).serialId);
            // A chapter in freeMap is taken whatever the price. Without fullCheck 1, a chapter
            // outside freeMap is not taken at all.
            if (serialId.intValue() >= options.readSerialId && !stored.contains(serialId)
                    && (freeMap.containsKey(serialId) || (options.fullCheck == 1 && (paid || !priced)))) {
                missing.push(serialId);
            }
        }
        // The caller's stack is filled and sent as it is, not a copy.
        msg.obj = missing;
        // The message is sent even when nothing is missing, so the handler hears back either way.
        handler.sendMessage(msg);
    }

    /**
     * Saves the book's whole chapter list (without success, chapters appended to the stored list
     * from their first serial on), tells the manager's chapter listeners and reports success to
     * the callback.
     */
    public void saveChapters(String bookId, int cpId, String bookName, ArrayList<ChapterInfo> chapters, boolean success,
                             int updateLevel, Stack<Integer> serialStack, NovelDataBaseManager manager, ChapterCallback callback) {
        // Merge path: keeps the stored chapters below the first new serial and appends the new
        // ones. For example, stored 1 to 10 with new 8 to 12 gives 1 to 7 followed by 8 to 12.
        // Here chapters must hold at least one entry, because get(0) reads its first.
        if (!success) {
            ArrayList<ChapterInfo> all = new ArrayList<ChapterInfo>();
            for (ChapterInfo chapter : loadChapters(bookId)) {
                if (chapter.serialId < chapters.get(0).serialId) {
                    all.add(chapter);
                }
            }
            all.addAll(chapters);
            chapters = all;
        }
        // The list is stored before the listeners are told, so a listener that reloads sees the
        // new list.
        putChapters(bookId, chapters);
        manager.notifyChapterListeners(bookId);
        if (callback != null) {
            CallbackResult result = new CallbackResult();
            result.bookId = bookId;
            // Code 0 is sent whether success was true or false.
            result.code = 0;
            callback.onResult(result);
        }
    }

    /**
     * Drops the book's chapter list and, with contents, its stored chapters.
     */
    public void deleteBook(String bookId, boolean contents) {
        // The rows go first and the cache entry last, so a later loadChapters finds no record and
        // returns an empty list.
        db.getWritableDatabase().delete("chapter_list", "book_id = ?", new String[]{bookId});
        if (contents) {
            db.getWritableDatabase().delete("content", "book_id = ?", new String[]{bookId});
        }
        release(bookId);
    }

    /**
     * Only forgets the cached list. The rows stay, and the next loadChapters reads them back from
     * the database.
     */
    public void release(String bookId) {
        synchronized (chapterLists) {
            chapterLists.remove(bookId);
        }
    }
}
