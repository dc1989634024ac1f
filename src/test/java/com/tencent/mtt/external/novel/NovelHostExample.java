/*
 * Runs the novel module as the browser would, inside Robolectric. The test sets the application
 * context, gives the access point one lazily built module for each of app types 0 and 1, and then
 * starts the content activity on a book. It waits until the loading text has left the container
 * and prints the title and at most the first five shown lines.
 */
package com.tencent.mtt.external.novel;

import android.content.Intent;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.module.ModuleProxy;
import com.tencent.mtt.external.novel.base.outhost.NovelAccessPointImpl;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.res.StringRes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The browser's part: init the access point with one module per app type, open a book of the
 * library (-Dnovel.book=ID, default 1001) in the novel activity and print what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelHostExample {
    @After
    public void tearDown() {
        // Runs after the test so that background work and replies finish while this test's
        // application still exists.
        NovelTestSupport.settle();
    }

    @Test
    public void openBook() {
        // The context is set before the modules are made, because they are built through the
        // access point's proxies.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        NovelAccessPointImpl.getInstance().init(new ModuleProxy<INovelInterface>(() -> new NovelInterfaceImpl(0)),
                new ModuleProxy<INovelInterface>(() -> new NovelInterfaceImpl(1)));

        // Any system property overrides the default. For example, -Dnovel.book=2002 opens book
        // "2002".
        String bookId = System.getProperty("novel.book", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelProxyActivity.class)
                .putExtra("app_type", 0).putExtra("book_id", bookId);
        // setup() creates, starts and resumes the activity, so the module has its container by the
        // next line.
        NovelProxyActivity activity = Robolectric.buildActivity(NovelProxyActivity.class, intent).setup().get();

        NovelBaseContainer container = (NovelBaseContainer) NovelAccessPointImpl.getInstance().queryByAppType(0).getNovelContainer();
        String loading = activity.getString(StringRes.novel_loading);
        // Text shown while loading would otherwise be printed. The wait fails the test after 10 s.
        NovelTestSupport.await(() -> !NovelTestSupport.shownText(container).contains(loading));
        System.out.println("== Book " + bookId + ": " + container.getTitle());
        String[] lines = NovelTestSupport.shownText(container).split("\n");
        // Math.min keeps the loop inside the array when the screen shows fewer than five lines.
        for (int i = 0; i < Math.min(5, lines.length); i++) {
            System.out.println(lines[i]);
        }
    }
}
