/*
 * Drives the in-text ad flow from request to report. The engine fetches a book's ad policy (event
 * 31) and then a chapter's units (event 33), and the ad data manager turns them into a BookPolicy
 * that decides, chapter by chapter, whether an ad may show. recordAdShow counts each display and
 * queues an exposure ping on the shared Downloader. Some tests feed hand-built events straight
 * into onNovelEvent to pin down ranges, caps and expiry without any network. Others go through the
 * WUP server hook to check the quality reports filed when a request fails. Each test starts from
 * initModules and ends with settle, so modules and queued work don't carry over between tests.
 */
package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.filedReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.download.Downloader;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.getContentBannerPolicyRsp;
import com.tencent.mtt.external.novel.base.MTT.getShelfOPBannerRsp;
import com.tencent.mtt.external.novel.base.MTT.stShelfBanner;
import com.tencent.mtt.external.novel.base.model.NovelAdInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-text ads (S1): policy and units from the ad stand-in, the chapters that show them, caps, expiry, reports. */
@RunWith(RobolectricTestRunner.class)
public class NovelAdDataManagerTest {

    @Before
    public void setUp() {
        NovelTestSupport.initModules();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    /**
     * Subscribes before any request is made, so no event type is missed; the list is copy-on-write
     * so await can read it while listener callbacks append to it.
     */
    static List<Integer> events(NovelContext ctx) {
        List<Integer> events = new CopyOnWriteArrayList<Integer>();
        ctx.getEngine().addListener(e -> events.add(e.type));
        return events;
    }

    static NovelEvent policy(String bookId, int type, String ranges, int interval) {
        getContentBannerPolicyRsp rsp = new getContentBannerPolicyRsp();
        rsp.type = type;
        rsp.ranges = ranges;
        rsp.interval = interval;
        // Marked successful and typed 31, the type the engine gives policy answers (see the ads
        // test of the engine), so onNovelEvent takes it as a server reply.
        NovelEvent e = new NovelEvent(true, 31);
        e.bookId = bookId;
        e.data = rsp;
        return e;
    }

    static NovelEvent units(String bookId, int chapter, stShelfBanner... banners) {
        getShelfOPBannerRsp rsp = new getShelfOPBannerRsp();
        rsp.banners = new ArrayList<stShelfBanner>(Arrays.asList(banners));
        NovelEvent e = new NovelEvent(true, 33);
        e.bookId = bookId;
        e.chapterId = chapter;
        // bookAd is set only for chapter 0; rangesAndIntervalPickTheChaptersThatShowAds relies on
        // such a book-wide unit to have an ad for every chapter it checks.
        e.bookAd = chapter == 0;
        e.data = rsp;
        return e;
    }

    /**
     * exposeUrl also serves as the unit's key: getAdInfo, recordAdShow and pings all look it up by
     * that string.
     */
    static stShelfBanner banner(String url, int showTimes, int validSeconds) {
        stShelfBanner banner = new stShelfBanner();
        banner.exposeUrl = url;
        banner.text = "ad " + url;
        banner.showTimes = showTimes;
        banner.validSeconds = validSeconds;
        return banner;
    }

    /**
     * Counts every downloader task queued for the url, so repeated exposures of one ad add up.
     */
    static long pings(String url) {
        return Downloader.getInstance().tasks.stream().filter(t -> url.equals(t.getTaskUrl())).count();
    }

    // S1: a chapter's ad comes from the ad stand-in through the engine (policy, then the chapter's
    // units); its display is counted in the ad store and pinged through the browser's downloader.
    @Test
    public void showsAChaptersAdAndRecordsItsExposure() {
        NovelContext ctx = context(0);
        NovelAdDataManager ads = ctx.getAdDataManager();
        List<Integer> events = events(ctx);
        // Nothing is known yet, so the lookup returns null; it is the only call made before the
        // policy (31) and units (33) events arrive.
        assertNull(ads.getContentAds(2, "1001"));
        await(() -> events.contains(31));
        // With the policy in but the chapter's units still on their way, the answer stays null,
        // because both are needed.
        assertNull(ads.getContentAds(2, "1001"));
        await(() -> events.contains(33));
        NovelAdDataManager.BookPolicy policy = ads.getContentAds(2, "1001");
        assertTrue(policy.canShow(2));
        String url = "https://ads.example.invalid/expose/tea";
        // getAdTexts returns an array, compared here as a list: expose url, text, link, a false
        // flag and the page id, which joins book id and chapter as in "1001-2".
        assertEquals(Arrays.asList(url, "Fresh mountain tea, sent to your door", "https://shop.example.invalid/tea", false, "1001-2"),
                Arrays.asList(policy.getAdTexts(2)));

        // The store row is read back rather than the in-memory info, to show that the count was
        // written to the ad store.
        ads.recordAdShow(url);
        NovelAdInfo stored = ctx.adStore.loadAll().stream().filter(a -> url.equals(a.exposeUrl)).findFirst().get();
        assertEquals(1, stored.showTimes);
        // The ping is taken to be the newest downloader task, so nothing else may be queued
        // between recordAdShow and this line.
        Task ping = Downloader.getInstance().tasks.get(Downloader.getInstance().tasks.size() - 1);
        assertTrue(ping instanceof AdExposureTask);
        assertEquals(url, ping.getTaskUrl());
        // the stand-in has no network: the ping is made and fails
        await(() -> ping.getStatus() == Task.STATUS_FAILED);
    }

    // Ranges "3,10-20" (bad items skipped) with interval 5: a one-chapter slot always shows, a
    // range every 5th chapter from its start; chapters outside every slot never do.
    @Test
    public void rangesAndIntervalPickTheChaptersThatShowAds() {
        NovelAdDataManager ads = context(0).getAdDataManager();
        // Only "3" and "10-20" parse; "x", "5-" and "-7" are dropped, which chapters 5 and 7
        // confirm below by not showing, though each would fall in one of those items if it were
        // read as open-ended.
        ads.onNovelEvent(policy("2001", 1, "3,10-20,x,5-,-7", 5));
        ads.onNovelEvent(units("2001", 0, banner("u1", 9, 3600)));
        // The policy is fetched once through chapter 10, and canShow is then asked about other
        // chapters on the same object.
        NovelAdDataManager.BookPolicy policy = ads.getContentAds(10, "2001");
        // Chapter 3 is a one-chapter slot; within 10-20 at interval 5, the chapters counted from
        // the range start are 10, 15 and 20.
        for (int chapter : new int[]{3, 10, 15, 20}) {
            assertTrue("chapter " + chapter, policy.canShow(chapter));
        }
        // 1 lies before every slot; 12 is inside 10-20 but only 2 past its start, not a multiple
        // of 5; and 21 is just past the range end.
        for (int chapter : new int[]{1, 5, 7, 12, 21}) {
            assertFalse("chapter " + chapter, policy.canShow(chapter));
        }
    }

    // An ad shows until it has been shown its showTimes, and only for validSeconds after it came;
    // a unit without validity is never kept.
    @Test
    public void anAdStopsAtItsDisplayCapAndWhenItExpires() {
        NovelAdDataManager ads = context(0).getAdDataManager();
        // Both slots are single chapters, so whether each chapter shows depends only on the caps
        // and validity of its own units.
        ads.onNovelEvent(policy("2002", 2, "1,2", 0));
        // Chapter 1 gets one unit capped at 2 shows for an hour and one with validSeconds 0;
        // chapter 2 gets one valid for 60 seconds.
        ads.onNovelEvent(units("2002", 1, banner("capped", 2, 3600), banner("void", 1, 0)));
        ads.onNovelEvent(units("2002", 2, banner("brief", 9, 60)));
        NovelAdDataManager.BookPolicy policy = ads.getContentAds(1, "2002");
        // The zero-validity unit was dropped when it arrived, so it cannot be looked up at all.
        assertNull(ads.getAdInfo("void"));

        // Trace: at i=0 and i=1 the ad shows and is recorded, taking showTimes to 2; at i=2
        // canShow is false, and the extra recordAdShow neither raises the count nor queues a ping,
        // as the next two checks show.
        for (int i = 0; i < 3; i++) {
            assertEquals(i < 2, policy.canShow(1));
            ads.recordAdShow("capped");
        }
        assertEquals(2, ads.getAdInfo("capped").showTimes);
        assertEquals(2, pings("capped"));

        assertTrue(policy.canShow(2));
        // Moving updateTime back by 61 * 1000 ages the unit past its 60 seconds, so chapter 2,
        // which showed a line earlier, no longer does.
        ads.getAdInfo("brief").updateTime -= 61 * 1000;
        assertFalse(policy.canShow(2));
    }

    // A book the ad server has no policy for: the chapter's quality report is filed (12) and the
    // book asks no more (10). A failed unit request is filed after the network test (3) and may be
    // asked again at once.
    @Test
    public void adFailuresAreFiledAsQualityReports() {
        NovelContext ctx = context(0);
        NovelAdDataManager ads = ctx.getAdDataManager();
        List<Integer> events = events(ctx);
        // Book 9999 has no policy on the server; this lookup starts the request whose failure is
        // filed against chapter 2.
        assertNull(ads.getContentAds(2, "9999"));
        await(() -> filedReport(ctx, "9999", "2") != null);
        assertEquals("12", filedReport(ctx, "9999", "2").get("error_code"));
        // No await here: once the book is known to have no policy, the next chapter's lookup files
        // its report (10) at once instead of asking again.
        assertNull(ads.getContentAds(3, "9999"));
        assertEquals("10", filedReport(ctx, "9999", "3").get("error_code"));

        AtomicInteger unitRequests = new AtomicInteger();
        // Keeps the installed handler so every command except 30, the one counted here as a unit
        // request, still gets real answers; command 30 gets null, as if there were no network.
        WUPTaskProxy.Server real = WUPTaskProxy.server;
        WUPTaskProxy.server = request -> {
            if (((NovelCmdReq) request.get("stReq")).cmdId != 30) {
                return real.handle(request);
            }
            unitRequests.incrementAndGet();
            return null;
        };
        // Cleared so that the awaits below see only events caused by book 1002.
        events.clear();
        ads.getContentAds(4, "1002");
        await(() -> events.contains(31));
        // This second lookup, made after the policy is in, is what sends the first unit request.
        ads.getContentAds(4, "1002");
        await(() -> filedReport(ctx, "1002", "4") != null);
        assertEquals("3", filedReport(ctx, "1002", "4").get("error_code"));
        assertEquals("1", filedReport(ctx, "1002", "4").get("network_test_flag"));
        // Event 33 still goes out for the failed unit request, so listeners hear the outcome.
        assertTrue(events.contains(33));
        ads.getContentAds(4, "1002");
        // A third lookup asks again straight away, taking the counted unit requests to 2.
        await(() -> unitRequests.get() == 2);
    }
}
