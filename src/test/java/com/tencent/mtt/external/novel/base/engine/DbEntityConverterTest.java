/*
 * Tests that DbEntityConverter carries data both ways between host rows and records, and from row
 * lists into models. Rows survive a round trip through their records, and list conversion fills
 * model fields from the row fields. The tests also fix two reading rules: only a finished flag of
 * 1 counts as finished, and an ad's empty title falls back to the model default.
 */
package com.tencent.mtt.external.novel.base.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.browser.db.user.BookRecord;
import com.tencent.mtt.browser.db.user.BookRow;
import com.tencent.mtt.browser.db.user.ChapterRow;
import com.tencent.mtt.browser.db.user.DownloadRow;
import com.tencent.mtt.browser.db.user.NovelAdRecord;
import com.tencent.mtt.browser.db.user.ShelfBookRecord;
import com.tencent.mtt.browser.db.user.ShelfBookRow;
import com.tencent.mtt.external.novel.base.model.NovelAdInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.model.NovelDownloadInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D1: DbEntityConverter carries the host database's rows to records and models and back. */
@RunWith(RobolectricTestRunner.class)
public class DbEntityConverterTest {
    @Test
    public void carriesRowsBothWays() {
        ShelfBookRow shelfRow = new ShelfBookRow();
        shelfRow.bookId = "1001";
        shelfRow.sortIndex = 4;
        // Converting a row to a record and back must keep bookId and sortIndex.
        ShelfBookRecord shelfRecord = DbEntityConverter.convert(shelfRow);
        ShelfBookRow back = DbEntityConverter.convert(shelfRecord);
        assertEquals("1001", back.bookId);
        assertEquals(4, back.sortIndex);

        BookRow bookRow = new BookRow();
        bookRow.url = "1002";
        bookRow.lastReadChapterId = 3;
        // The row's syncFlag of 1 is not carried into the record, which reads 0 after conversion.
        bookRow.syncFlag = 1;
        BookRecord bookRecord = DbEntityConverter.convert(bookRow);
        assertEquals(0, bookRecord.syncFlag);
        // lastReadChapterId survives the trip from row to record and back to row.
        assertEquals(3, DbEntityConverter.convert(bookRecord).lastReadChapterId);

        // A null second argument still returns a list holding the converted book, with url read as
        // bookId and lastReadChapterId read as readSerialId.
        ArrayList<NovelBookInfo> books = DbEntityConverter.convertList(Arrays.asList(bookRow), null);
        assertEquals("1002", books.get(0).bookId);
        assertEquals(3, books.get(0).readSerialId);
        ChapterRow chapterRow = new ChapterRow();
        chapterRow.serialId = 7;
        // The same call also accepts an existing list, and the result holds the chapter with
        // serialId 7.
        ArrayList<NovelChapter> chapters = DbEntityConverter.convertList(Arrays.asList(chapterRow), new ArrayList<NovelChapter>());
        assertEquals(7, chapters.get(0).serialId);
        assertEquals(7, DbEntityConverter.convert(chapters.get(0)).serialId);
    }

    // Only 1 reads as a finished download; an ad without a title keeps the default one.
    @Test
    public void readsFlagsAndDefaults() {
        DownloadRow running = new DownloadRow();
        // A finished value of 2 converts to false. Only 1 converts to true.
        running.finished = 2;
        DownloadRow done = new DownloadRow();
        done.finished = 1;
        ArrayList<NovelDownloadInfo> downloads = DbEntityConverter.convertList(Arrays.asList(running, done), null);
        assertFalse(downloads.get(0).finished);
        assertTrue(downloads.get(1).finished);
        NovelAdRecord ad = new NovelAdRecord();
        ad.title = "";
        // The expected title comes from a new NovelAdInfo, so the test holds whatever that default
        // is.
        assertEquals(new NovelAdInfo().title, DbEntityConverter.convert(ad).title);
    }
}
