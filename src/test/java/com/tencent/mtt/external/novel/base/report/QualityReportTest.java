/*
 * Checks the quality report filed when a chapter of a fully cached book is read offline. The test
 * opens the book, marks its cache as finished through the cache manager, removes the active
 * network, and then asks the data manager for chapter 1's content directly. It reads the filed
 * report for that book and serial through filedReport, and checks the event type, the result, the
 * decoded chapter name and the decoded description.
 */
package com.tencent.mtt.external.novel.base.report;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.filedReport;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static com.tencent.mtt.external.novel.NovelTestSupport.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;

import java.net.URLDecoder;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quality reports and their debug text (S7). */
@RunWith(RobolectricTestRunner.class)
public class QualityReportTest {

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // S7: a chapter of a fully cached book read offline files its quality report: the chapter
    // read, and a short description of the content found (its first ten characters, its serial,
    // size and name).
    @Test
    public void readingACachedChapterOfflineFilesItsReport() throws Exception {
        // There is no @Before here, so the test initialises the modules itself before opening the
        // book.
        NovelTestSupport.initModules();
        NovelProxyActivity activity = openBook(0, "1001").get();
        await(() -> shownText(activity.getWindow().getDecorView()).contains("When the supply boat pulled away"));
        NovelContext ctx = context(0);
        ctx.getCacheManager().putCache("1001", 3, 0);
        BookCacheInfo cache = ctx.getCacheManager().findCacheInfo("1001");
        // Status 3 and finishTotal 3 match the count given to putCache, which marks the book as
        // fully cached.
        cache.status = 3;
        cache.finishTotal = 3;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the read that follows happen offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        NovelDataBaseManager data = ctx.getDataManager();
        // The content is requested for serial 1 using the shelf book found by id, without going
        // through the reading page.
        data.getNovelContent(1, data.findShelfBookById("1001", 2, 0), false, 0, "", 100, 0, false, false, true, null);
        Map<?, ?> report = filedReport(ctx, "1001", "1");
        assertEquals("3", report.get("event_type"));
        assertEquals("1", report.get("request_result"));
        // Report values are URL-encoded, so they are decoded as UTF-8 before comparing.
        assertEquals("The Last Boat Out", URLDecoder.decode((String) report.get("serial_name"), "UTF-8"));
        String extMsg = URLDecoder.decode((String) report.get("ext_msg"), "UTF-8");
        // The description starts with the chapter's first ten characters, "When the s", followed
        // by "...@", and also holds the serial as ",1," and the chapter name.
        assertTrue(extMsg, extMsg.startsWith("When the s...@") && extMsg.contains(",1,") && extMsg.contains("The Last Boat Out"));
    }
}
