/*
 * Helpers for EPUB books: deriving a book's key from its id, and turning the reader's per-chapter
 * Bundles into ChapterInfo records that are appended to a caller's list.
 */
package com.tencent.mtt.external.novel.base.util;

import android.os.Bundle;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;

import java.util.ArrayList;

/**
 * EPUB helpers of the novel module.
 */
public class NovelEpubUtils {
    /**
     * Each book's EPUB key is the MD5 of its book id.
     */
    public static String getEncryptKey(String bookId) {
        return Md5Utils.getMD5(bookId);
    }

    /**
     * Turns the reader's chapter list (one Bundle per chapter with "Title", "Href" and its 0-based
     * "Index") into chapters of the book: chapter i gets serialId serialBase + i, index sortBase + i
     * and the given state.
     */
    public static void parseChapters(String bookId, ArrayList chapters, ArrayList<ChapterInfo> out, int serialBase,
                                     int state, int sortBase) {
        // Every element must be a Bundle. The out list is only appended to, so anything already in
        // it stays.
        for (Object entry : chapters) {
            Bundle item = (Bundle) entry;
            // A missing "Index" reads as 0, which is Bundle's default. With serialBase 100 and
            // sortBase 5, Index 0 gives serialId 100 and index 5, and Index 3 gives 103 and 8.
            int i = item.getInt("Index");
            ChapterInfo chapter = new ChapterInfo();
            chapter.bookId = bookId;
            chapter.serialId = serialBase + i;
            chapter.index = sortBase + i;
            chapter.state = state;
            chapter.serialName = item.getString("Title");
            chapter.epubPath = item.getString("Href");
            chapter.available = true;
            out.add(chapter);
        }
    }
}
