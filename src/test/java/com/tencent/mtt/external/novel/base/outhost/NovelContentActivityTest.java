/*
 * Runs the novel activity the way the host does and checks its lifecycle bridge, the containers it
 * builds, the reading screen, key handling, the keep-screen-on timer, orientation and activity
 * results. Books open through openBook, which builds a NovelProxyActivity for an app type and book
 * id against the test server. Text on screen is read with shownText and waited for with await,
 * because chapters arrive asynchronously. Timed behaviour is driven by advancing the Robolectric
 * main looper, so nothing sleeps. initModules before and settle after each test keep modules from
 * carrying state into the next one.
 */
package com.tencent.mtt.external.novel.base.outhost;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.container;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.module;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static com.tencent.mtt.external.novel.NovelTestSupport.press;
import static com.tencent.mtt.external.novel.NovelTestSupport.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.file.FileChooserHelper;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelContainer;
import com.tencent.mtt.external.novel.base.page.NovelContentPage;
import com.tencent.mtt.external.novel.base.page.NovelQuanPage;
import com.tencent.mtt.external.novel.base.page.NovelReportErrorPage;
import com.tencent.mtt.external.novel.base.page.NovelSelectorPage;
import com.tencent.mtt.external.novel.base.page.NovelWebPage;
import com.tencent.mtt.external.novel.base.tts.NovelTTSController;
import com.tencent.mtt.external.novel.base.tts.NovelTTSControllerTest;
import com.tencent.mtt.external.novel.inhost.INovelActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.res.StringRes;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The novel activity as the host runs it (H5 to H10): lifecycle, container, reading screen, keys, screen and window. */
@RunWith(RobolectricTestRunner.class)
public class NovelContentActivityTest {

    @Before
    public void setUp() {
        NovelTestSupport.initModules();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // H7: the reading screen shows the book's first chapter, fetched from the server, under the book's title.
    @Test
    public void opensABooksReadingScreen() {
        NovelProxyActivity activity = openBook(0, "1001").get();
        // The content page is the container's page as soon as the book opens; its text comes
        // later, so the next line waits for it.
        assertTrue(container().getCurrentPage() instanceof NovelContentPage);
        // The check matches the chapter title, a blank line and the start of its body, so the
        // title and the text must both be laid out.
        await(() -> shownText(activity.getWindow().getDecorView()).contains("The Last Boat Out\n\nWhen the supply boat pulled away"));
        assertEquals("The Lamp on Gull Rock", container().getTitle());
    }

    // H7 error paths: an unknown book (no chapter list), and a chapter whose content request fails, end in the no-content text.
    @Test
    public void showsNoContentWhenNothingComes() {
        String noContent = RuntimeEnvironment.getApplication().getString(StringRes.offlineNoContent);
        // Book 9999 has no chapter list on the test server, so the page must end in the no-content
        // text rather than hang.
        NovelProxyActivity unknown = openBook(0, "9999").get();
        await(() -> shownText(unknown.getWindow().getDecorView()).contains(noContent));
        WUPTaskProxy.Server server = WUPTaskProxy.server;
        // Requests with command id 18 now get no answer while the others still reach the server,
        // so book 1002 gets a chapter list but no content.
        WUPTaskProxy.server = request -> ((NovelCmdReq) request.get("stReq")).cmdId == 18 ? null : server.handle(request);
        NovelProxyActivity failed = openBook(0, "1002").get();
        await(() -> shownText(failed.getWindow().getDecorView()).contains(noContent));
    }

    // H5: the interface follows the activity that created it last; an older activity's stop and destroy leave it.
    @Test
    public void bridgesOnlyTheCreatingActivity() {
        ActivityController<NovelProxyActivity> older = openBook(0, "1001");
        ActivityController<NovelProxyActivity> newer = openBook(0, "1002");
        // The newer activity was created last, so it is the one the module's interface follows.
        INovelActivityInterface current = module(0).getActivityInterface();
        // Tearing down the older activity must not clear or replace the interface that belongs to
        // the newer one.
        older.pause().stop().destroy();
        assertSame(current, module(0).getActivityInterface());
        newer.pause().stop().destroy();
        // Only the destruction of the activity that created the interface clears it.
        assertNull(module(0).getActivityInterface());
    }

    // H6 and the container's commands: a container in the main window opens each command's page.
    @Test
    public void buildsAContainerInTheMainWindowThatOpensPages() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With a MainActivity set up and a null client, the container is built into the main
        // window and runs in native mode.
        NovelBaseContainer container = (NovelBaseContainer) module(0).createNovelContainer(null);
        assertSame(main.getWindow(), container.window);
        assertTrue(container.isNativeMode());
        // Commands and expected page classes are parallel arrays; commands 23 and 32 both open a
        // NovelWebPage.
        int[] commands = {23, 30, 32, NovelContainer.CMD_SELECTOR, NovelContainer.CMD_REPORT_ERROR};
        Class<?>[] pages = {NovelWebPage.class, NovelQuanPage.class, NovelWebPage.class, NovelSelectorPage.class, NovelReportErrorPage.class};
        for (int i = 0; i < commands.length; i++) {
            // Each bundle carries both a url and a selector list, so every command finds data of
            // either kind.
            Bundle bundle = new Bundle();
            bundle.putString("book_url", "about:blank");
            bundle.putStringArray("selecorpage_listdata", new String[]{"a", "b"});
            container.openPage(commands[i], bundle, false);
            // openPage posts its work, so the main looper must run before the current page
            // changes.
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], container.getCurrentPage().getClass());
            // findPageByType must return the page just opened for its command.
            assertSame(container.getCurrentPage(), container.findPageByType(commands[i]));
        }
    }

    // H8: BACK closes the page on top first, then finishes the window without cache (its window is unmapped); MENU refreshes.
    @Test
    public void backAndMenuKeys() {
        NovelProxyActivity activity = openBook(0, "1001").get();
        // A report-error page on top of the content page gives BACK something to close first.
        container().openPage(NovelContainer.CMD_REPORT_ERROR, new Bundle(), false);
        ShadowLooper.idleMainLooper();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(container().getCurrentPage() instanceof NovelContentPage);
        assertFalse(activity.isFinishing());
        // The true return shows that MENU is consumed on key up.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // Finishing without cache also drops the window's entry from the window-to-book map.
        assertTrue(module(0).getWindowToNovelID().isEmpty());
    }

    // H8: finishing with cache flags the main window, saves the book's record and keeps its window until cancelRecover.
    @Test
    public void finishesWithCache() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        NovelProxyActivity activity = openBook(0, "1001").get();
        // Waiting for a title ensures the book has loaded before finishing, so there is a record
        // to save.
        await(() -> container().getTitle().length() > 0);
        activity.finishWithAnim(false, true);
        // Bit 256 of the main window's flags is set by finishing with cache and cleared again by
        // cancelRecover below.
        assertTrue((main.getWindow().getAttributes().flags & 256) != 0);
        // The shelf record of book 1001 gets a last read time, which shows the record was saved.
        assertTrue(context(0).getDataManager().findShelfBookById("1001", 2, 0).lastReadTime > 0);
        // Window 1 stays mapped to book 1001 so that the book can be recovered there.
        assertEquals("1001", module(0).getWindowToNovelID().get(1));
        module(0).cancelRecover();
        assertEquals(0, main.getWindow().getAttributes().flags & 256);
    }

    // H9: reading keeps the screen on for the lock time of the settings (2 minutes), renewed by a touch; reading
    // aloud keeps it on until reading stops, when the lock time applies again.
    @Test
    public void keepsTheScreenAwake() {
        NovelProxyActivity activity = openBook(0, "1001").get();
        ShadowLooper.idleMainLooper();
        assertTrue(keptOn(activity));
        // 121 seconds is one second past the two-minute lock time, so the keep-on flag must have
        // been cleared by now.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertFalse(keptOn(activity));
        // A touch down restarts the lock time and sets the flag again.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(keptOn(activity));

        NovelTTSController tts = NovelTTSControllerTest.readAloud(activity);
        // While the book is read aloud, the flag stays set past the lock time.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertTrue(keptOn(activity));
        // After stop the lock timer applies again, so another 121 seconds clears the flag.
        tts.stop(0);
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertFalse(keptOn(activity));
    }

    /**
     * True while the window carries FLAG_KEEP_SCREEN_ON.
     */
    static boolean keptOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    // H10: the content window takes the reader's orientation setting when it opens and on a reset request (-1); closing
    // the book gives the main activity its own orientation back; activity results reach the file chooser.
    @Test
    public void orientationAndActivityResults() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // This is the main activity's own orientation, which must come back once the book closes.
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        context(0).settings.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Bundle bundle = new Bundle();
        bundle.putString("book_id", "1001");
        // Starts the novel activity from the navigator; the started intent is taken from the main
        // activity's shadow and built into a real activity.
        context(0).getNavigator().startNovelActivity(bundle, false, 0, 0);
        NovelProxyActivity activity = Robolectric.buildActivity(NovelProxyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        context(0).settings.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // -1 is the reset request; once the looper runs, the window takes the current setting,
        // which is now portrait.
        activity.setRequestedOrientation(-1);
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Request code 103 must be passed on to FileChooserHelper.
        module(0).onActivityResult(103, Activity.RESULT_OK, null, activity);
        assertEquals(103, FileChooserHelper.getInstance().lastRequestCode);
        // Changing the main activity's orientation while the book is open must not matter: closing
        // gives back the sensor orientation it had when the book opened.
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
    }
}
