/*
 * Drives NovelAccessPointImpl, the singleton the host calls into. It checks how a module is found
 * by app type or by browser window, how the window-to-title map is kept and cleared, how web view
 * calls are passed on, and how the point switches between books. The instance is taken after
 * initModules in each test. Books are opened with openBook so that a module has an activity and an
 * open page. Assertions go through Robolectric shadows for toasts, started intents and the main
 * looper.
 */
package com.tencent.mtt.external.novel.base.outhost;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mtt.browser.module.ModuleProxy;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;

import java.io.File;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The host's calls into the module (H1 to H4), through the access point. */
@RunWith(RobolectricTestRunner.class)
public class NovelAccessPointImplTest {
    NovelAccessPointImpl point;

    @Before
    public void setUp() {
        NovelTestSupport.initModules();
        point = NovelAccessPointImpl.getInstance();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // H1: each app type reaches its own module, made on first access; the bundle and JSON forms read their keys.
    @Test
    public void routesByAppType() {
        // Querying does not create a module: type 1 stays absent until accessByAppType asks for
        // it.
        assertNull(point.queryByAppType(1));
        Bundle option = new Bundle();
        option.putInt("app_type", 1);
        INovelInterface one = point.accessByAppType(option);
        assertEquals(1, ((NovelInterfaceAbstract) one).appType());
        assertSame(one, point.queryByAppType(1));
        // The JSON form reads the key apptype, unlike the bundle's app_type, and returns the same
        // instance made above.
        assertSame(one, point.accessByAppType("{\"apptype\":1}"));
        // Unparsable JSON falls back to app type 0 rather than failing.
        assertEquals(0, ((NovelInterfaceAbstract) point.accessByAppType("{bad")).appType());
        // There is no module for type 2, so access gives null instead of making one.
        assertNull(point.accessByAppType(2));
    }

    // H2: an open book maps its browser window to its title, also with one module slot empty; cancelRecover unmaps it; clearTmpFiles empties the temp dir.
    @Test
    public void keepsWindowsAndHousekeeping() {
        NovelProxyActivity activity = openBook(1, "1001").get();
        // The title arrives once the book has loaded, so the map is polled until window 1 carries
        // it.
        await(() -> "The Lamp on Gull Rock".equals(point.getWindowToNovelTitle().get(1)));
        assertSame(point.queryByAppType(1), point.queryByWindowId(1));
        assertNull(point.queryByWindowId(7));
        // Re-initialising with slot 0 empty and slot 1 unchanged checks that window lookups skip
        // the empty slot.
        point.init(null, (ModuleProxy<INovelInterface>) point.modules[1]);
        assertSame(point.queryByAppType(1), point.queryByWindowId(1));
        point.cancelRecover();
        // cancelRecover only drops the mapping; the open activity keeps running.
        assertTrue(point.getWindowToNovelTitle().isEmpty());
        assertFalse(activity.isFinishing());

        // A directory, not just a file, is made under module 1's cache dir, so clearTmpFiles must
        // remove it along with its contents.
        File tmp = new File(NovelTestSupport.context(1).storage.getCacheDir(), "a.arv");
        assertTrue(tmp.mkdirs());
        point.clearTmpFiles();
        assertFalse(tmp.exists());
    }

    // H3: a failed sign-in shows its message once; a browser request goes as a page action to the open page of the result's type.
    @Test
    public void handsWebViewCallsToTheModules() {
        openBook(0, "1001");
        point.jsEx_LoginFailed(3, "sign-in failed", null, 0);
        // The toast is posted to the main looper, so it only appears after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sign-in failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Module 0 has a book open and answers 1; module 1 has no open page and answers 0.
        assertEquals(1, point.jsEx_ReqBrowser("{}", "{\"apptype\":0}", "cb", null, 2));
        assertEquals(0, point.jsEx_ReqBrowser("{}", "{\"apptype\":1}", "cb", null, 2));
    }

    // H4: the open window's own book stays; another window's book starts at once and the open one quick-finishes.
    @Test
    public void switchesToAWindowsBook() {
        Intent fromWindow5 = new Intent(RuntimeEnvironment.getApplication(), NovelProxyActivity.class).putExtra("app_type", 0)
                .putExtra("book_id", "1002").putExtra("book_content_from_multi", true).putExtra("book_content_from_multi_window_id", 5);
        // This activity registers book 1002 under browser window 5 before the book in window 1
        // opens.
        Robolectric.buildActivity(NovelProxyActivity.class, fromWindow5).setup();
        NovelProxyActivity open = openBook(0, "1001").get();

        // Switching to the window whose book is already on screen leaves that book open.
        point.switchToNovel(1);
        assertFalse(open.isFinishing());
        point.switchToNovel(5);
        // The started intent carries the book and window of window 5, taken from the activity
        // registered above.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1002", started.getStringExtra("book_id"));
        assertEquals(5, started.getIntExtra("book_content_from_multi_window_id", 0));
        assertTrue(open.isFinishing());

        NovelProxyActivity other = openBook(0, "1002").get();
        point.finishNovelContentActivityAtOnce(false);
        assertTrue(other.isFinishing());
    }
}
