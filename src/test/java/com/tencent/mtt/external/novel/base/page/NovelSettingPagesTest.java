/*
 * Tests two settings pages the container opens by command: the report page and the selector page.
 * Before each test an in-process NovelServer is installed as WUPTaskProxy.server, so requests are
 * answered locally and reports are recorded in chapterReports. Some tests swap in lambdas that
 * count requests or refuse some by cmdId before handing the rest to the same server. setOnline
 * switches Robolectric's active network on or off. Each test opens a book, opens or dispatches the
 * page, idles the looper and takes the page from the container.
 */
package com.tencent.mtt.external.novel.base.page;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.container;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static com.tencent.mtt.external.novel.NovelTestSupport.shownText;
import static com.tencent.mtt.external.novel.NovelTestSupport.tap;
import static com.tencent.mtt.external.novel.NovelTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.UserChapterReportReq;
import com.tencent.mtt.external.res.StringRes;

import java.util.concurrent.TimeUnit;

import novelserver.NovelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The settings pages the container opens by command: the selector (P2) and the chapter error report (P3). */
@RunWith(RobolectricTestRunner.class)
public class NovelSettingPagesTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty set of
     * recorded reports.
     */
    NovelServer novelServer = new NovelServer();

    @Before
    public void setUp() {
        // The server is a static field, so it is set again in every test; otherwise requests could
        // reach a lambda left by an earlier test.
        WUPTaskProxy.server = novelServer;
        NovelTestSupport.initModules();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo counts as online, and null leaves no active network, which
        // the pages treat as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The host's page action on the reading screen opens the report page. */
    static NovelReportErrorPage reportPage() {
        // Idling the looper lets the page switch finish before the current page is cast.
        container().dispatchPageAction(NovelContainer.CMD_REPORT_ERROR, null, null, false);
        ShadowLooper.idleMainLooper();
        return (NovelReportErrorPage) container().getCurrentPage();
    }

    // P3: from the reading screen the report page shows the book; a reason and a note go to the server, the success toast shows, the page closes.
    @Test
    public void reportsAChapterError() {
        openBook(0, "1001");
        // Both the title and cached chapter 1 must exist first, since the report page shows the
        // book and chapter names it finds.
        await(() -> container().getTitle().length() > 0 && context(0).getDataManager().loadCachedChapter("1001", 1) != null);
        NovelReportErrorPage page = reportPage();
        assertTrue(shownText(page).contains("Title: The Lamp on Gull Rock\nAuthor: Ada Penhallow\nChapter: The Last Boat Out\n"));
        tap(page, string(StringRes.report_reason_1));
        page.editText.getEditTextView().setText("Half the page is symbols");
        // Clicking view 70 sends the report; the toast and the server's record checked below come
        // from that click.
        page.findViewById(70).performClick();
        await(() -> string(StringRes.report_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        UserChapterReportReq report = novelServer.chapterReports.get(0);
        // Choosing reason 1 gives report type 1, and the note goes into strInfo unchanged.
        assertEquals(1, report.iReportType);
        assertEquals("1001|Ada Penhallow|The Last Boat Out|The Lamp on Gull Rock|Half the page is symbols",
                report.strBookId + "|" + report.strAuthor + "|" + report.strChapterName + "|" + report.strResourceName + "|" + report.strInfo);
        // The page is still current when the success toast shows and is replaced by the reading
        // page only after another second of looper time.
        assertSame(page, container().getCurrentPage());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(container().getCurrentPage() instanceof NovelContentPage);
    }

    // P3 error paths: offline only a toast and nothing sent; a report the server refuses (unknown book, empty note sent as it is) gives the failure toast and the page stays;
    // after a report with another reason the list shows the default reason again, which the next report sends.
    @Test
    public void reportFailsOfflineAndWhenRefused() {
        // Book 9999 is one the server refuses, which drives the failure path.
        openBook(0, "9999");
        NovelReportErrorPage page = reportPage();
        setOnline(false);
        page.findViewById(70).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(string(StringRes.report_no_network), ShadowToast.getTextOfLatestToast());
        // Offline, the click only shows a toast and the server records nothing.
        assertTrue(novelServer.chapterReports.isEmpty());
        setOnline(true);
        page.findViewById(70).performClick();
        await(() -> string(StringRes.report_failed).equals(ShadowToast.getTextOfLatestToast()));
        UserChapterReportReq report = novelServer.chapterReports.get(0);
        // With no reason tapped and no note, the request carries an empty strInfo and type 4.
        assertEquals("9999||4", report.strBookId + "|" + report.strInfo + "|" + report.iReportType);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a failure the page stays current, even after a second of looper time.
        assertSame(page, container().getCurrentPage());
        tap(page, string(StringRes.report_reason_1));
        page.findViewById(70).performClick();
        await(() -> novelServer.chapterReports.size() == 2);
        assertEquals(1, novelServer.chapterReports.get(1).iReportType);
        // Once the reason 1 report is sent, the list is back on reason 4, the default.
        assertTrue(checked(page, string(StringRes.report_reason_4)));
    }

    /** Opens the book (all of it free) and, once its first chapter is stored, the host's prefetch selector for it. */
    NovelSelectorPage openPrefetchSelector(String bookId, int serialNum) {
        // markPaid makes every chapter of the book free, so the prefetch can fetch them all.
        novelServer.markPaid(bookId);
        openBook(0, bookId);
        // Waiting for chapter 1's content keeps the selector from opening before the book's first
        // chapter is stored.
        await(() -> context(0).getContentStore().hasContent(bookId, 1, 0));
        container().openPage(NovelContainer.CMD_SELECTOR, selector(2, bookId, serialNum), false);
        ShadowLooper.idleMainLooper();
        return (NovelSelectorPage) container().getCurrentPage();
    }

    static Bundle selector(int type, String bookId, int serialNum) {
        Bundle bundle = new Bundle();
        // The keys are spelled as the page reads them, and the five options A to E are matched by
        // their text in the tests.
        bundle.putStringArray("selecorpage_listdata", new String[]{"A", "B", "C", "D", "E"});
        bundle.putString("selecorpage_title", "Choose");
        bundle.putInt("selecorpage_type", type);
        bundle.putString("book_id", bookId);
        bundle.putInt("book_serial_id", 1);
        bundle.putInt("book_serial_num", serialNum);
        return bundle;
    }

    /**
     * An option counts as checked when the second child of its text's parent is shown.
     */
    static boolean checked(NovelPageBase page, String option) {
        return ((ViewGroup) withText(page, option).getParent()).getChildAt(1).isShown();
    }

    // P2: the prefetch selector shows its options with the stored one checked; a tap stores it, the prefetch runs and the tip follows; back closes it.
    @Test
    public void selectsPrefetchAndShowsItsProgress() {
        NovelSelectorPage page = openPrefetchSelector("1001", 3);
        assertTrue(shownText(page).startsWith("Back\nChoose\nA\nB\n"));
        // A is checked at first, matching the stored prefetch mode of 1 that the offline test
        // below still expects.
        assertTrue(checked(page, "A"));
        assertTrue(shownText(page).contains(string(StringRes.novelPrefetchTipDefault)));
        tap(page, "B");
        assertTrue(checked(page, "B") && !checked(page, "A"));
        // Tapping B, the second option, stores prefetch mode 2.
        assertEquals(2, context(0).settings.getPrefetchMode());
        // With serial number 3 the prefetch stores chapters up to the third, and the tip names it.
        await(() -> shownText(page).contains("Cached up to The Storm Lamp\n"));
        assertTrue(context(0).getContentStore().hasContent("1001", 3, 0));
        tap(page, "Back");
        assertTrue(container().getCurrentPage() instanceof NovelContentPage);
    }

    // P2 rule: with the chapters after the current one cached, the tip names the last cached chapter at once and nothing is fetched.
    @Test
    public void prefetchTipCountsTheCachedChapters() {
        openPrefetchSelector("1001", 3);
        tap((View) container().getCurrentPage(), "B");
        await(() -> context(0).getContentStore().hasContent("1001", 3, 0));
        int[] contentRequests = {0};
        // Requests with cmdId 18 are counted before being handled by the same server, so a nonzero
        // count means the reopened selector fetched content.
        WUPTaskProxy.server = request -> {
            contentRequests[0] += ((NovelCmdReq) request.get("stReq")).cmdId == 18 ? 1 : 0;
            return novelServer.handle(request);
        };
        container().openPage(NovelContainer.CMD_SELECTOR, selector(2, "1001", 3), false);
        ShadowLooper.idleMainLooper();
        NovelSelectorPage page = (NovelSelectorPage) container().getCurrentPage();
        // The tip reaches the last cached chapter even though no content is fetched.
        await(() -> shownText(page).contains("Cached up to The Storm Lamp\n"));
        // The extra looper second gives any late fetch time to show up in the count.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, contentRequests[0]);
    }

    // P2 error paths: offline a tap is refused with a toast and stores nothing; a prefetch the server fails shows the failure tip;
    // the error view moves from the group that showed it to the next one.
    @Test
    public void prefetchRefusedOfflineAndFailed() {
        NovelSelectorPage page = openPrefetchSelector("1002", 4);
        setOnline(false);
        tap(page, "C");
        assertEquals(string(StringRes.novelNetworkUnavailable), ShadowToast.getTextOfLatestToast());
        // An offline tap is refused, so the mode stays at 1.
        assertEquals(1, context(0).settings.getPrefetchMode());
        setOnline(true);
        // Answering cmdId 18 with null makes the prefetch fail while other requests still succeed.
        WUPTaskProxy.server = request -> ((NovelCmdReq) request.get("stReq")).cmdId == 18 ? null : novelServer.handle(request);
        tap(page, "C");
        await(() -> shownText(page).contains(string(StringRes.novelPrefetchFailed)));
        FrameLayout first = new FrameLayout(page.getContext());
        FrameLayout second = new FrameLayout(page.getContext());
        page.showErrorView(false, null, 0, first, "No connection", "", 0, false);
        // Showing the error view in a second parent removes it from the first, which is then left
        // with no children.
        page.showErrorView(false, null, 0, second, "No connection", "", 0, false);
        assertEquals(0, first.getChildCount());
        assertSame(second, page.errorView.getParent());
    }

    // P2 rule: the other selectors check their stored setting and store the tapped option (page reading 12..8, head prefetch 5..9, pictures 2..5).
    @Test
    public void otherSelectorsStoreTheirModes() {
        openBook(0, "1001");
        // Page reading mode 10 maps to option C on the 12..8 scale (A 12, B 11, C 10), which the
        // type 4 pass checks.
        context(0).settings.setPageReadingMode(10);
        for (int type : new int[]{4, 1, 3}) {
            container().openPage(NovelContainer.CMD_SELECTOR, selector(type, "1001", 3), false);
            ShadowLooper.idleMainLooper();
            NovelPageBase page = (NovelPageBase) container().getCurrentPage();
            // Only the type 4 page is checked for its stored option; types 1 and 3 are just
            // tapped.
            assertTrue(type != 4 || checked(page, "C"));
            tap(page, "D");
        }
        // Tapping D stores the fourth value of each scale: 9 on 12..8, 8 on 5..9 and 5 on 2..5,
        // giving "9 8 5".
        assertEquals("9 8 5", context(0).settings.getPageReadingMode() + " " + context(0).settings.getPrefetchHeadMode() + " "
                + context(0).settings.getPicMode());
    }
}
