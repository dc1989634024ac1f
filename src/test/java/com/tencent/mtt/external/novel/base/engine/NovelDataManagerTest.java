/*
 * Exercises the data manager the way its callers do: shelf edits, history, account import, reading
 * progress, chapter lists and chapter text. Each is checked in the local shelf and content stores
 * and, where it matters, on the in-process NovelServer. setUp installs a WUP handler that forwards
 * every request to a fresh NovelServer and records each command id in answered once it has been
 * handled. It then starts the modules and listens on the engine for events. Tests wait on these
 * two lists, or on the stores, through await, and move delayed work forward by idling
 * Robolectric's main looper.
 */
package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.StringRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import novelserver.NovelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The data jobs D1 to D4, entered at the data manager as the pages and the host call it. */
@RunWith(RobolectricTestRunner.class)
public class NovelDataManagerTest {
    /**
     * Ids are added in a finally block, so a command counts as answered even when the server
     * throws; tests wait for command 0 after shelf and progress calls.
     */
    final List<Integer> answered = new CopyOnWriteArrayList<Integer>();
    /**
     * Every engine event since the last clear; serverShelf clears it before asking.
     */
    final List<NovelEvent> events = new CopyOnWriteArrayList<NovelEvent>();
    NovelContext ctx;
    NovelDataBaseManager dm;

    @Before
    public void setUp() {
        final NovelServer server = new NovelServer();
        // Installed before initModules, so requests made while the modules start also pass through
        // it.
        WUPTaskProxy.server = request -> {
            try {
                return server.handle(request);
            } finally {
                answered.add(((NovelCmdReq) request.get("stReq")).cmdId);
            }
        };
        NovelTestSupport.initModules();
        ctx = NovelTestSupport.context(0);
        dm = ctx.getDataManager();
        ctx.getEngine().addListener(events::add);
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    /** The books of the shelf the server keeps for the current user. */
    ArrayList<UserBookInfo> serverShelf() {
        events.clear();
        ctx.getEngine().requestShelfList(0);
        await(() -> events.stream().anyMatch(e -> e.type == 1));
        GetShelfDataRsp shelf = (GetShelfDataRsp) events.stream().filter(e -> e.type == 1).findFirst().get().data;
        return shelf == null ? new ArrayList<UserBookInfo>() : shelf.vecBookInfo;
    }

    /**
     * Reads the stored row rather than the in-memory shelf, so the progress checks prove that the
     * value was written.
     */
    NovelBookInfo stored(String bookId) {
        return ctx.shelfStorage.query(2, 0).stream().filter(b -> b.bookId.equals(bookId)).findFirst().orElse(null);
    }

    /**
     * Guest rows are stored under "default_user", which the tests use as the signed-out owner.
     */
    ArrayList<String> storedIds(String userId) {
        ArrayList<String> ids = new ArrayList<String>();
        ctx.shelfStorage.query(userId, 2, 0).forEach(b -> ids.add(b.bookId));
        return ids;
    }

    // D1, event 1: the server shelf is merged into the local one (a book put there comes back with the server's details).
    @Test
    public void mergesTheServerShelf() {
        NovelBookInfo book = new NovelBookInfo("1002", 0);
        dm.addNovelToShelf(book, 0);
        // The book reaches the server only through this add; once command 0 is answered it is
        // removed locally, so its return can only come from the merge.
        await(() -> answered.contains(0));
        dm.removeShelfBook(book);
        dm.getTaskManager().requestShelfList(0);
        await(() -> dm.findShelfBookById("1002", 0, 0) != null);
        // The local book was created with only an id, so the name proves that the server's details
        // were merged in.
        assertEquals("A Map of Quiet Streets", dm.findShelfBookById("1002", 0, 0).bookName);
    }

    // D1: a book added to the shelf is stored and sent to the server; removing it clears its row,
    // its stored content, its offline record and the server's entry.
    @Test
    public void addsAndRemovesAShelfBook() {
        dm.addNovelToShelf(new NovelBookInfo("1001", 0), 0);
        // Waits for both the guest row and the server's answer before the server's shelf is
        // checked.
        await(() -> storedIds("default_user").contains("1001") && answered.contains(0));
        assertEquals("1001", serverShelf().get(0).bookDetail.bookId);
        ChapterContentInfo text = new ChapterContentInfo();
        text.serialId = 1;
        text.content = "text";
        // Chapter 1 text and an offline record are added so the delete has something to clear in
        // each store.
        ctx.getContentStore().saveContent("1001", text, false, null, 0, 0, 0, "", false, true, 0);
        ctx.getCacheManager().addCache("1001", 3, 1);

        dm.deleteShelfBooks(new ArrayList<NovelBookInfo>(Arrays.asList(new NovelBookInfo("1001", 0))), 0);
        // The local checks need no wait: deleteShelfBooks has cleared the row, the content and the
        // cache record before it returns, while the server side is read through serverShelf.
        assertNull(dm.findShelfBookById("1001", 2, 0));
        assertTrue(storedIds("default_user").isEmpty());
        assertNull(ctx.getContentStore().getContentSize("1001", 1));
        assertNull(ctx.getCacheManager().findCacheInfo("1001"));
        assertTrue(serverShelf().isEmpty());
    }

    // D1: a batch goes to the front in its order and is saved a second later; a book moved and
    // edited keeps its new place and name in the store.
    @Test
    public void addsABatchReordersAndEdits() {
        dm.addNovelToShelf(new NovelBookInfo("TXT0000000001", 0), 0);
        dm.addBooksToShelf(Arrays.asList(new NovelBookInfo("TXT0000000002", 0), new NovelBookInfo("TXT0000000003", 0)), 0);
        // The batch save runs a second later on the main looper; idling the looper by one second
        // lets it run before the test waits on the store.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> storedIds("default_user").size() == 3);
        ArrayList<String> order = new ArrayList<String>();
        dm.getSortedBookShelfList(0).forEach(b -> order.add(b.bookId));
        // Trace: 0001 was added first, then the batch 0002, 0003 went in front of it in the
        // batch's own order.
        assertEquals(Arrays.asList("TXT0000000002", "TXT0000000003", "TXT0000000001"), order);

        NovelBookInfo edited = new NovelBookInfo();
        // Edits a copy, so updateBookInfo receives a separate object rather than the one the shelf
        // holds.
        edited.copyFrom(dm.findShelfBookById("TXT0000000003", 0, 0));
        edited.bookName = "Renamed";
        dm.updateBookInfo(edited);
        // Position -1 puts the book at the front, as the 0003@0 row below shows.
        dm.changeBookPosition(edited, -1, 0);
        dm.getSortedBookShelfList(0);
        // Writes the shelf to the store; the other two rows keep a null name because they were
        // created with only an id.
        dm.saveShelfList(2);
        ArrayList<String> stored = new ArrayList<String>();
        ctx.shelfStorage.query(0, 0).forEach(b -> stored.add(b.bookId + "@" + b.getPosition(0) + ":" + b.bookName));
        assertTrue(stored.toString(), stored.containsAll(Arrays.asList("TXT0000000003@0:Renamed", "TXT0000000002@1:null", "TXT0000000001@2:null")));
    }

    // D1: the history keeps 30 books; a new one drops the one read longest ago, with its row and content.
    @Test
    public void historyIsCappedAtThirty() {
        for (int i = 1; i <= 31; i++) {
            // Ids TXT0000000001 to TXT0000000031 with lastReadTime 1001 to 1031, so the first book
            // is the one read longest ago.
            NovelBookInfo book = new NovelBookInfo(String.format("TXT%010d", i), 0);
            book.lastReadTime = 1000 + i;
            dm.markBookAsHistory(book, 0);
            // Waiting for each row keeps the adds in order, so the 31st add is the one that finds
            // 30 books and evicts one.
            await(() -> storedIds("default_user").contains(book.bookId));
        }
        assertEquals(30, dm.getHistoryCount());
        assertEquals(30, ctx.shelfStorage.query(1, 0).size());
        // TXT0000000001, at lastReadTime 1001, is the book dropped: it is gone from the history
        // and its row is gone from the store.
        assertNull(dm.findShelfBookById("TXT0000000001", 1, 0));
        assertFalse(storedIds("default_user").contains("TXT0000000001"));
    }

    // D1: on signing in, the books the guest put on the shelf are added to the account's shelf.
    @Test
    public void importsTheGuestsBooksOnSignIn() {
        dm.addNovelToShelf(new NovelBookInfo("1001", 0), 0);
        await(() -> storedIds("default_user").contains("1001"));
        AccountInfo account = new AccountInfo();
        // A new id on each run, so the account starts with no rows of its own.
        account.qbId = "reader-" + System.nanoTime();
        AccountManager.getInstance().login(account);
        try {
            await(() -> storedIds(account.qbId).contains("1001"));
            // One book was imported, and the guest's row stays where it was.
            assertEquals(1, dm.getSyncCount(true));
            assertNotNull(dm.findShelfBookById("1001", 0, 0));
            assertTrue(storedIds("default_user").contains("1001"));
        } finally {
            // Logging out in finally returns later tests to the guest user even when an assert
            // fails.
            AccountManager.getInstance().logout();
        }
    }

    // D2: reading progress is stored at once or, with a delay, once it has passed; and it goes to the server.
    @Test
    public void savesReadingProgress() {
        dm.addNovelToShelf(new NovelBookInfo("1001", 0), 0);
        await(() -> stored("1001") != null && answered.contains(0));
        NovelBookInfo read = new NovelBookInfo("1001", 0);
        read.readSerialId = 2;
        // Delay -1 stores the progress at once, so the row holds serial 2 and offset 40 without
        // any looper idling.
        dm.saveReadProgress(read, -1, 40);
        assertEquals(2, stored("1001").readSerialId);
        assertEquals(40, stored("1001").readOffset);

        read.readSerialId = 3;
        dm.saveReadProgress(read, 500, 10);
        // With a 500 ms delay the row still holds 2 until the main looper is idled by those 500
        // ms.
        assertEquals(2, stored("1001").readSerialId);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(3, stored("1001").readSerialId);

        // saveBookRecord sends the record to the server; its answer is the test's second command
        // 0, after the one for the add.
        dm.saveBookRecord(dm.findShelfBookById("1001", 0, 0), 7);
        await(() -> answered.stream().filter(c -> c == 0).count() == 2);
        // The server names serial 3 of book 1001 "The Storm Lamp", the same name chapterContent
        // gets for its third chapter.
        assertEquals("The Storm Lamp", serverShelf().get(0).readRecord.readSerialName);
    }

    // D3: the chapter list comes from the server and is kept in the store, whose listeners are
    // told; started again without a server, the module has it from the store.
    @Test
    public void loadsAndKeepsTheChapterList() {
        List<String> told = new CopyOnWriteArrayList<String>();
        // The listener is given the id of the book whose chapters changed.
        dm.addChapterListener(told::add);
        dm.requestChapters(new NovelBookInfo("1002", 0), 1);
        // Waits for both the notice and the in-memory list of four chapters, then checks that the
        // store has all four too.
        await(() -> told.contains("1002") && dm.getChapterList("1002").size() == 4);
        assertEquals(4, ctx.getContentStore().getChapterRecord("1002").size());

        // Every request now gets null, so the restarted modules can only get the list from the
        // store.
        WUPTaskProxy.server = request -> null;
        NovelTestSupport.initModules();
        // The new data manager comes from the new context, and its events are heard through its
        // own task manager.
        NovelDataBaseManager restarted = NovelTestSupport.context(0).getDataManager();
        restarted.getTaskManager().addListener(events::add);
        events.clear();
        restarted.requestChapters(new NovelBookInfo("1002", 0), 1);
        // A successful event 6 with no server answering shows that the list was read from the
        // store.
        await(() -> events.stream().anyMatch(e -> e.type == 6 && e.success));
        assertEquals("The Quietest Street", restarted.getChapterList("1002").get(3).serialName);
    }

    // D4: a chapter of the list that the store lacks is fetched and saved (the listeners hear of
    // it), then read from the store.
    @Test
    public void fetchesSavesAndReadsChapterContent() {
        NovelBookInfo book = new NovelBookInfo("1001", 0);
        List<Object> results = new CopyOnWriteArrayList<Object>();
        List<String> told = new CopyOnWriteArrayList<String>();
        dm.addChapterListener(told::add);
        // The chapter must be in the loaded list before its content can be fetched, so the list is
        // loaded first.
        dm.requestChapters(book, 1);
        await(() -> told.contains("1001"));
        told.clear();
        // With a callback the result comes later: null once the chapter has been fetched and
        // saved, which also tells the chapter listeners.
        dm.getNovelContent(1, book, true, 0, "", 100, 0, false, false, false, results::add);
        await(() -> results.size() == 1 && told.contains("1001"));
        assertNull(results.get(0));
        // Without a callback, the call returns the stored chapter directly.
        ChapterContentInfo text = dm.getNovelContent(1, book, false, 0, "", 100, 0, false, false, false, null);
        assertTrue(text.content.startsWith("When the supply boat pulled away"));
    }

    // D4: offline, a chapter of a fully cached book that the store lacks reads as not downloaded.
    @Test
    public void offlineChapterGetsThePlaceholder() {
        ctx.getCacheManager().addCache("1001", 3, 1);
        BookCacheInfo done = new BookCacheInfo();
        done.bookId = "1001";
        done.total = 3;
        done.status = 3;
        // Saved with total 3 and status 3, so the book counts as fully cached.
        ctx.getCacheManager().saveCache(done);
        ConnectivityManager cm = (ConnectivityManager) ctx.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, anything that asks the ConnectivityManager sees the device as
        // offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        List<Object> results = new CopyOnWriteArrayList<Object>();
        // Chapter 2 has no stored text, so with no network the callback gets a chapter whose
        // content is the not-downloaded string.
        dm.getNovelContent(2, new NovelBookInfo("1001", 0), false, 0, "", 100, 0, false, false, true, results::add);
        await(() -> results.size() == 1);
        assertEquals(ResourceUtils.getString(StringRes.offlineNotDownloaded), ((ChapterContentInfo) results.get(0)).content);
    }

    // D4: the integrity check fetches the chapters the store lacks; of a priced book only the free ones.
    @Test
    public void integrityCheckFetchesOnlyFreeMissingChapters() {
        dm.addNovelToShelf(new NovelBookInfo("1002", 0), 0);
        // chapterPrice is filled in from the server's book details, so waiting on it means the
        // add's answer has arrived.
        await(() -> dm.findShelfBookById("1002", 0, 0).chapterPrice != null);
        dm.requestChapters(dm.findShelfBookById("1002", 0, 0), 1);
        await(() -> ctx.getContentStore().loadChapters("1002").size() == 4);
        // Loads the pay state of chapters 1 to 4; event 18 shows it has arrived, which the check
        // needs in order to tell free chapters from priced ones.
        ctx.getEngine().requestWXChapsPayedInfos("1002", 0, false, 1, 4, 1, 1, 0);
        await(() -> events.stream().anyMatch(e -> e.type == 18));
        dm.setCurrentBookId("1002");
        // Chapter 1 is fetched and chapter 2 isn't, because only the first chapter of 1002 is
        // free, matching the freeChapterNum of 1 the server gives it in the engine's EPUB test.
        dm.checkDataIntegrity("1002", 0, 0, true);
        await(() -> ctx.getContentStore().getContentSize("1002", 1) != null);
        assertNull(ctx.getContentStore().getContentSize("1002", 2));
    }
}
