/*
 * Checks NovelBaseContainer: how BACK works through floating views and then pages, how the reading
 * container and a browser-window container follow their lifecycle, and which urls it allows.
 * Lifecycle effects are read from test doubles. ScreenSettingManager keeps applied settings in a
 * map and StatManager2 counts stat ids, so the tests compare these before and after each step.
 * Whitelist changes go through WupManager and are reset to an empty list at the end, so later
 * tests start unrestricted.
 */
package com.tencent.mtt.external.novel.base.page;

import static com.tencent.mtt.external.novel.NovelTestSupport.container;
import static com.tencent.mtt.external.novel.NovelTestSupport.module;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static com.tencent.mtt.external.novel.NovelTestSupport.press;
import static com.tencent.mtt.external.novel.NovelTestSupport.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.browser.setting.manager.ScreenSettingManager;
import com.tencent.mtt.browser.window.BrowserWebViewClient;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.res.StringRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The container (P1): back through floating views and pages, lifecycle, allowed urls. */
@RunWith(RobolectricTestRunner.class)
public class NovelContainerTest {
    @Before
    public void setUp() {
        NovelTestSupport.initModules();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // P1: BACK first closes the floating view that back may hide, is held by one that it may not, then closes the page on top.
    @Test
    public void backGoesThroughFloatingViewsThenPages() {
        NovelProxyActivity activity = openBook(0, "1001").get();
        container().openPage(NovelContainer.CMD_REPORT_ERROR, new Bundle(), false);
        ShadowLooper.idleMainLooper();
        // The report page is kept so the test can check that a BACK held by a floating view leaves
        // it on top.
        NovelPageBase report = (NovelPageBase) container().getCurrentPage();
        TextView held = new TextView(activity);
        held.setText("held");
        TextView hidden = new TextView(activity);
        hidden.setText("hidden");
        // The second argument says whether BACK may hide the view: held may not, hidden may.
        container().addFloatingView(held, false);
        container().addFloatingView(hidden, true);
        // Floating views are laid out after the page content in the order they were added, so the
        // text ends with both lines.
        assertTrue(shownText(activity.getWindow().getDecorView()).endsWith("held\nhidden\n"));
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(shownText(activity.getWindow().getDecorView()).endsWith("held\n"));
        // A view that BACK may not hide consumes the key, so neither that view nor the page below
        // it closes.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(shownText(activity.getWindow().getDecorView()).endsWith("held\n"));
        assertSame(report, container().getCurrentPage());
        // Only once held is removed does BACK reach the page stack.
        container().removeFloatingView(held);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(container().getCurrentPage() instanceof NovelContentPage);
        assertFalse(activity.isFinishing());
    }

    // P1 lifecycle: the reading container applies the novel's screen setting and activates its page while started, and undoes both when stopped.
    @Test
    public void readingContainerFollowsTheActivity() {
        ActivityController<NovelProxyActivity> controller = openBook(0, "1001");
        NovelPageBase page = (NovelPageBase) container().getCurrentPage();
        // While the activity is started, the entry under key 3 in the applied settings names this
        // activity.
        assertSame(controller.get(), ScreenSettingManager.getInstance().applied.get(3)[0]);
        assertTrue(page.isActive());
        // Stopping removes that entry and deactivates the page; restarting puts both back.
        controller.pause().stop();
        assertFalse(ScreenSettingManager.getInstance().applied.containsKey(3));
        assertFalse(page.isActive());
        controller.restart().start().resume();
        assertSame(controller.get(), ScreenSettingManager.getInstance().applied.get(3)[0]);
        assertTrue(page.isActive());
    }

    // P1 lifecycle: in the browser window the container counts its activations, reports its title once drawn, and leaves screen settings alone.
    @Test
    public void windowContainerReportsItsTitle() {
        Robolectric.setupActivity(MainActivity.class);
        BrowserWebViewClient client = new BrowserWebViewClient();
        NovelBaseContainer container = (NovelBaseContainer) module(0).createNovelContainer(client);
        // Cleared so that the final check sees only what this container applies, which should be
        // nothing.
        ScreenSettingManager.getInstance().applied.clear();
        // Stat counts build up across the run, so the test compares with the count before the call
        // rather than with a fixed number.
        int active = count(830);
        container.active();
        container.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // The title is reported some time after the draw, so the looper is advanced 250 ms before
        // the check.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.novel_title), client.title);
        assertEquals(active + 1, count(830));
        int inactive = count(831);
        container.deactive();
        assertEquals(inactive + 1, count(831));
        assertTrue(ScreenSettingManager.getInstance().applied.isEmpty());
    }

    /**
     * Count for a stat id, or 0 when that id has never been counted.
     */
    static int count(int id) {
        Integer n = StatManager2.getInstance().counts.get(id);
        return n == null ? 0 : n;
    }

    // P1 rule: only valid urls that are neither file: nor javascript: are allowed, and with a whitelist only those whose suffix it lists.
    @Test
    public void allowsOnlyValidWhitelistedUrls() {
        Robolectric.setupActivity(MainActivity.class);
        NovelBaseContainer container = (NovelBaseContainer) module(0).createNovelContainer(null);
        // An empty whitelist applies no suffix check, only the scheme and validity rules.
        WupManager.getInstance().setNovelUrlWhiteList(new ArrayList<String>());
        assertTrue(container.isAllowedUrl("http://a.example/book.txt"));
        assertFalse(container.isAllowedUrl("file:///sdcard/book.html"));
        assertFalse(container.isAllowedUrl("javascript:alert(1)"));
        WupManager.getInstance().setNovelUrlWhiteList(new ArrayList<String>(Arrays.asList("txt", "html")));
        assertTrue(container.isAllowedUrl("http://a.example/book.txt"));
        // With a whitelist, a suffix it does not list is refused even on an http url.
        assertFalse(container.isAllowedUrl("http://a.example/app.apk"));
        // A listed suffix does not rescue a file: url.
        assertFalse(container.isAllowedUrl("file:///sdcard/book.html"));
        // Restores the empty whitelist for later tests.
        WupManager.getInstance().setNovelUrlWhiteList(new ArrayList<String>());
    }
}
