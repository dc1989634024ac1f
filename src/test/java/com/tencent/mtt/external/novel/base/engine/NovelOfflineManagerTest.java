/*
 * Exercises the NovelOfflineManager of context 0: a download record is added, progress updates are
 * merged into it through saveCache, and its store (dao) is written in the background so that
 * re-initialized modules load it again. Checks on the store therefore use await, while checks on
 * the in-memory record run at once.
 */
package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D5: the offline-download records of NovelOfflineManager, kept in the module's store. */
@RunWith(RobolectricTestRunner.class)
public class NovelOfflineManagerTest {
    /**
     * Builds an update carrying only the given counters and status; every other field keeps its
     * default.
     */
    static BookCacheInfo step(String bookId, int downloaded, int total, int status) {
        BookCacheInfo info = new BookCacheInfo();
        info.bookId = bookId;
        info.downloaded = downloaded;
        info.total = total;
        info.status = status;
        return info;
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // D5: a download is recorded, its progress kept and saved (a restarted module has it), and deleted.
    @Test
    public void recordsSavesAndDeletesADownload() {
        NovelTestSupport.initModules();
        NovelOfflineManager cache = NovelTestSupport.context(0).getCacheManager();
        cache.addCache("1001", 200, 0);
        cache.saveCache(step("1001", 3, 200, 1));
        // 3 of 200 is expected to read as 1, as 3*100/200 gives in integer arithmetic.
        assertEquals(1, cache.getProgress("1001", null));
        assertFalse(cache.isAllFinished());
        // isAllFinished turns true only after the update that reaches 200 of 200 with status 3.
        cache.saveCache(step("1001", 200, 200, 3));
        assertEquals(100, cache.getProgress("1001", null));
        assertTrue(cache.isAllFinished());
        // The store lags the in-memory record, so the test waits for exactly one row that already
        // has status 3.
        await(() -> cache.dao.loadAll().size() == 1 && cache.dao.loadAll().get(0).status == 3);

        // Initializing the modules again builds a new manager, which must get the record, with
        // finishTotal 200, from the store.
        NovelTestSupport.initModules();
        NovelOfflineManager restarted = NovelTestSupport.context(0).getCacheManager();
        assertEquals(200, restarted.findCacheInfo("1001").finishTotal);
        restarted.deleteCache("1001");
        assertNull(restarted.findCacheInfo("1001"));
        // Deletion also reaches the store in the background.
        await(() -> restarted.dao.loadAll().isEmpty());
    }

    // D5: a partial update keeps the counters it does not carry; an update of a deleted record is dropped.
    @Test
    public void updatesMergeIntoTheRecord() {
        NovelTestSupport.initModules();
        NovelOfflineManager cache = NovelTestSupport.context(0).getCacheManager();
        cache.addCache("1002", 4, 1);
        // The partial update has total 0; after the merge total stays 4 and chapIndex becomes 2,
        // so a zero counter does not overwrite a stored one.
        BookCacheInfo partial = step("1002", 0, 0, 1);
        partial.chapIndex = 2;
        cache.saveCache(partial);
        assertEquals(4, cache.findCacheInfo("1002").total);
        assertEquals(2, cache.findCacheInfo("1002").chapIndex);
        cache.deleteCache("1002");
        // Once the record is deleted, merging the same update returns null instead of bringing the
        // record back.
        assertNull(cache.mergeInfo(partial));
    }
}
