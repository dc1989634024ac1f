/*
 * Tests how NovelReaderPool keeps one reader per file type, stores the open parameters that decide
 * whether a reopen is needed, and when releaseReaders really finishes the kept readers. Each test
 * builds its own pool so kept readers and parameters cannot leak between tests; the preload runs
 * in the background and is observed through readerCache with await.
 */
package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mttreader.MTTReader;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** D9: the reader instances of NovelReaderPool (a new pool each test: the module's is one for the process). */
@RunWith(RobolectricTestRunner.class)
public class NovelReaderPoolTest {
    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // D9: one reader a type is kept and handed out again, a forced one is new; the open parameters
    // decide a reopen; a release finishes the kept readers and forgets the parameters.
    @Test
    public void getsKeepsAndReleasesReaders() {
        NovelTestSupport.initModules();
        NovelReaderPool pool = new NovelReaderPool();
        // With false the kept TXT reader is returned again; with true a different instance comes
        // back.
        IReader txt = pool.getReader(NovelFileUtils.TYPE_TXT, null, false);
        assertSame(txt, pool.getReader(NovelFileUtils.TYPE_TXT, null, false));
        assertNotSame(txt, pool.getReader(NovelFileUtils.TYPE_TXT, null, true));
        // Only identical values need no reopen; changing the third value from 3 to 4 alone makes
        // needReopen true.
        pool.setParams("/sd/a.txt", 1, 3, 1, 0, "serif", false);
        assertFalse(pool.needReopen("/sd/a.txt", 1, 3, 1, 0, "serif", false));
        assertTrue(pool.needReopen("/sd/a.txt", 1, 4, 1, 0, "serif", false));

        pool.releaseReaders();
        // The released reader is finished, the next get makes a new one, and the forgotten
        // parameters make even the same values need a reopen.
        assertTrue(((MTTReader) txt).finished);
        assertNotSame(txt, pool.getReader(NovelFileUtils.TYPE_TXT, null, false));
        assertTrue(pool.needReopen("/sd/a.txt", 1, 3, 1, 0, "serif", false));
    }

    // D9: the preload makes the text reader in the background; readers stay through a release
    // right after a preload in the same window, and while a window shows a novel.
    @Test
    public void preloadAndOpenNovelWindowsKeepReaders() {
        NovelTestSupport.initModules();
        NovelReaderPool pool = new NovelReaderPool();
        // The preload creates the TXT reader in the background, so the test waits until
        // readerCache holds it.
        pool.preloadReader();
        await(() -> pool.readerCache.get(NovelFileUtils.TYPE_TXT) != null);
        MTTReader txt = (MTTReader) pool.readerCache.get(NovelFileUtils.TYPE_TXT);
        // A release right after the preload is expected to leave the reader unfinished.
        pool.releaseReaders();
        assertFalse(txt.finished);

        // The main looper is advanced one second before a book is opened, so the second release
        // happens while a window shows a novel.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        NovelTestSupport.openBook(0, "1001");
        pool.releaseReaders();
        // The reader must still be unfinished after this release as well.
        assertFalse(txt.finished);
    }
}
