package com.tencent.mtt.external.novel;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.module.ModuleProxy;
import com.tencent.mtt.external.novel.base.outhost.NovelAccessPointImpl;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceAbstract;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;

import java.util.function.BooleanSupplier;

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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Inits the access point as the browser does: one module per app type, made on first access. */
    public static void initModules() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        NovelAccessPointImpl.getInstance().init(new ModuleProxy<INovelInterface>(() -> new NovelInterfaceImpl(0)),
                new ModuleProxy<INovelInterface>(() -> new NovelInterfaceImpl(1)));
    }

    /** The module of the app type (made now if it was not yet). */
    public static NovelInterfaceAbstract module(int appType) {
        return (NovelInterfaceAbstract) NovelAccessPointImpl.getInstance().accessByAppType(appType);
    }

    /** The NovelContext of the module of the app type. */
    public static NovelContext context(int appType) {
        return module(appType).sContext;
    }

    /** Starts the content activity (created, started, resumed) for the book, as the browser opens one. */
    public static ActivityController<NovelProxyActivity> openBook(int appType, String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelProxyActivity.class)
                .putExtra("app_type", appType).putExtra("book_id", bookId);
        return Robolectric.buildActivity(NovelProxyActivity.class, intent).setup();
    }

    /** The texts of the text views shown in the view's tree, one a line. */
    public static String shownText(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
