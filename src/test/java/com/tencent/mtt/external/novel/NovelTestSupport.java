/*
 * Provides helpers that the novel tests share. await polls a condition while it drives the
 * Robolectric main looper. settle drains the module's worker threads at the end of a test and
 * resets the shared server and statistics. The remaining helpers start the module the way the
 * browser does and then read or act on its views: collecting the shown text, finding and tapping a
 * text, pressing keys, and finding a filed report. Call initModules before module, context,
 * container or openBook, so that the access point has its proxies.
 */
package com.tencent.mtt.external.novel;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.imagecache.support.datasource.BaseDataSubscriber;
import com.tencent.common.imagecache.support.datasource.DataSource;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.common.dao.async.AsyncDaoResult;
import com.tencent.mtt.browser.module.ModuleProxy;
import com.tencent.mtt.external.novel.base.engine.NovelEngine;
import com.tencent.mtt.external.novel.base.outhost.NovelAccessPointImpl;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceAbstract;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import novelserver.NovelServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared test helpers: a bounded wait that idles the main looper, and the module as the browser starts it. */
public final class NovelTestSupport {
    private NovelTestSupport() {
    }

    /** Idles the main looper until cond holds; fails the test after 10 s. */
    public static void await(BooleanSupplier cond) {
        // The deadline is measured on the wall clock, because idling the looper does not advance
        // real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The main looper is idled before every check, so replies posted back from other
            // threads run before cond reads the state.
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                // The short sleep gives background threads time to post their results before the
                // next round of idling.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets the work that a test left on the module's background threads finish, and its replies
     * reach the main looper, while the test's application still exists (tests call it last); the
     * next test gets a new replacement server and no statistics of earlier tests.
     */
    public static void settle() {
        // Each round can deliver replies that queue more background work. Repeating three times
        // also drains work started by an earlier round's replies.
        for (int round = 0; round < 3; round++) {
            // Six markers count the latch down: the WUP callback, the DAO subscriber, the marker
            // on the I/O queue, the same marker on the DB queue, and one post to each of the two
            // loopers.
            CountDownLatch left = new CountDownLatch(6);
            // Success and failure both count down, so the round ends whichever way the request
            // finishes.
            WUPTaskProxy.send(new WUPRequest("settle", "settle", new IWUPRequestCallBack() {
                public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
                    left.countDown();
                }

                public void onWUPTaskFail(WUPRequestBase request) {
                    left.countDown();
                }

                public IBinder asBinder() {
                    return null;
                }
            }));
            new AsyncDaoResult<Object>(() -> null).subscribe(new BaseDataSubscriber<Object>() {
                protected void onNewResultImpl(DataSource<Object> source) {
                    left.countDown();
                }

                protected void onFailureImpl(DataSource<Object> source) {
                    left.countDown();
                }
            });
            BrowserExecutorSupplier.BackgroundRunable marker = new BrowserExecutorSupplier.BackgroundRunable() {
                public void doRun() {
                    left.countDown();
                }
            };
            // The same marker object is posted to two queues, and it counts down once each time it
            // runs.
            BrowserExecutorSupplier.postForIoTasks(marker);
            BrowserExecutorSupplier.getInstance().postForDbTasks(marker);
            new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()).post(left::countDown);
            new Handler(BrowserExecutorSupplier.getLooperForRunLongTime()).post(left::countDown);
            // The latch reaches zero only after every queue has reached its marker, and await
            // keeps idling the main looper so the callbacks posted there run.
            await(() -> left.getCount() == 0);
        }
        // The next test gets a fresh NovelServer rather than the state this test left behind.
        WUPTaskProxy.server = new NovelServer();
        // filedReport locks the same StatManager instance, so clearing the records never overlaps
        // a scan of them.
        synchronized (StatManager.getInstance()) {
            StatManager.getInstance().records.clear();
        }
    }

    /**
     * Inits the access point as the browser does: one module per app type, made on first access.
     * The shared token of earlier tests' modules is dropped, as in a new process.
     */
    public static void initModules() {
        // The token is reset before init, so the modules made after it start without one.
        NovelEngine.token = "";
        AppContext.setContext(RuntimeEnvironment.getApplication());
        NovelAccessPointImpl.getInstance().init(new ModuleProxy<INovelInterface>(() -> new NovelInterfaceImpl(0)),
                new ModuleProxy<INovelInterface>(() -> new NovelInterfaceImpl(1)));
    }

    /** The module of the app type (made now if it was not yet). */
    public static NovelInterfaceAbstract module(int appType) {
        // The cast fails with a ClassCastException if the module for that type is not a
        // NovelInterfaceAbstract.
        return (NovelInterfaceAbstract) NovelAccessPointImpl.getInstance().accessByAppType(appType);
    }

    /** The container of app type 0's open novel activity. */
    public static NovelBaseContainer container() {
        return (NovelBaseContainer) module(0).getNovelContainer();
    }

    /** The NovelContext of the module of the app type. */
    public static NovelContext context(int appType) {
        return module(appType).sContext;
    }

    /** Starts the content activity (created, started, resumed) for the book, as the browser opens one. */
    public static ActivityController<NovelProxyActivity> openBook(int appType, String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelProxyActivity.class)
                .putExtra("app_type", appType).putExtra("book_id", bookId);
        // setup() creates, starts and resumes the activity, so NovelProxyActivity has taken its
        // module by the time this returns.
        return Robolectric.buildActivity(NovelProxyActivity.class, intent).setup();
    }

    /** The texts of the text views shown in the view's tree, one a line. */
    public static String shownText(View view) {
        if (view instanceof TextView) {
            // A hidden TextView adds nothing. A shown one adds its text and a newline, so two
            // shown views give "a\nb\n".
            return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder text = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup contributes an empty string. Children
        // are visited depth-first, in order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The shown text view in the view's tree that shows the text, or null. */
    public static TextView withText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares the characters of any CharSequence, so styled text matches
            // its plain string. The match is exact, not a substring.
            return view.isShown() && text.contentEquals(((TextView) view).getText()) ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first and returns the first shown match in child order.
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text, or the nearest view around it that takes clicks, as the user taps it. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        // Climbs from the matched text view through its parents to the first one with a click
        // listener. A listener set on the text view itself stops the climb at once.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling the looper runs the work that the click posted before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Presses and releases the key in the activity, as the user does. */
    public static void press(Activity activity, int keyCode) {
        // Calls the activity's own key handlers directly, so NovelProxyActivity gives the module
        // the first chance to handle the key.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** The quality report last filed under the context's report key for the book and serial, or null. */
    public static Map<?, ?> filedReport(NovelContext context, String bookId, String serialId) {
        // The scan does not stop at the first match, so the last matching record is the one
        // returned.
        Map<?, ?> found = null;
        synchronized (StatManager.getInstance()) {
            for (Object[] record : StatManager.getInstance().records) {
                Map<?, ?> values = (Map<?, ?>) record[1];
                // A record is an array with the report tag in slot 0 and the value map in slot 1.
                // The book id and serial id must both equal the given strings.
                if (context.reportTag.equals(record[0]) && bookId.equals(values.get("book_id")) && serialId.equals(values.get("serial_id"))) {
                    found = values;
                }
            }
        }
        return found;
    }
}
