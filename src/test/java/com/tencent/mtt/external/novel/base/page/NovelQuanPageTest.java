/*
 * Checks NovelQuanPage, opened through container command 30 with a posts url, an info url and a
 * flag for coming from the browser's title bar. openCircle builds that bundle, runs the main
 * looper so the page is on top, and returns it. loaded reads the last url the page's web view was
 * asked to load. Two tests use a reading container from an opened book; the third uses a container
 * in the main window that is activated by hand. The web view client and the qbbookshelf JavaScript
 * object are taken from the web view's shadow and called directly.
 */
package com.tencent.mtt.external.novel.base.page;

import static com.tencent.mtt.external.novel.NovelTestSupport.container;
import static com.tencent.mtt.external.novel.NovelTestSupport.module;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static com.tencent.mtt.external.novel.NovelTestSupport.shownText;
import static com.tencent.mtt.external.novel.NovelTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.webview.MttWebView;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.engine.NovelWebView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The book-circle page in its web frame (P4): the urls it loads, its buttons, the frame's url handling and JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class NovelQuanPageTest {
    /**
     * Both urls already carry a query, so the expected info url below adds the guid with & rather
     * than ?.
     */
    static final String POSTS = "https://circle.example/posts?book=1001";
    static final String INFO = "https://circle.example/info?book=1001";

    @Before
    public void setUp() {
        NovelTestSupport.initModules();
    }

    /**
     * Opening the page posts to the main looper, so the looper runs before the current page is
     * read; the cast fails if some other page ended up on top.
     */
    static NovelQuanPage openCircle(NovelBaseContainer container, boolean fromTitleBar) {
        Bundle bundle = new Bundle();
        bundle.putString("book_quan_post_info_url", POSTS);
        bundle.putString("book_quan_info_url", INFO);
        bundle.putBoolean("book_quan_from_titlebar", fromTitleBar);
        container.openPage(30, bundle, false);
        ShadowLooper.idleMainLooper();
        return (NovelQuanPage) container.getCurrentPage();
    }

    /**
     * Last url handed to the page's web view, as recorded by its Robolectric shadow.
     */
    static String loaded(NovelQuanPage page) {
        return shadowOf(page.webFrame.webView).getLastLoadedUrl();
    }

    /**
     * Opens book 1001 in module 0 and returns its container, so the circle page has a content page
     * beneath it.
     */
    static NovelBaseContainer readingContainer() {
        openBook(0, "1001");
        return container();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // P4: the circle page loads its posts under its title bar; Info loads the circle's info (with the device guid); Back closes it.
    @Test
    public void circlePageLoadsPostsAndInfo() {
        NovelBaseContainer container = readingContainer();
        NovelQuanPage page = openCircle(container, false);
        assertEquals(POSTS, loaded(page));
        // The page's own bar comes first in its shown text: Back, Posts and Info.
        assertTrue(shownText(page).startsWith("Back\nPosts\nInfo\n"));
        tap(page, "Info");
        // Info adds the device guid from GuidManager to the info url.
        assertEquals(INFO + "&guid=" + GuidManager.getInstance().getGuid(), loaded(page));
        tap(page, "Back");
        // Back closes the circle page and returns to the content page below it.
        assertTrue(container.getCurrentPage() instanceof NovelContentPage);
    }

    // P4 rule: opened from the browser's title bar the page shows no bar of its own, loads the info url, and a shelf url loads in place.
    @Test
    public void fromTheTitleBarLoadsTheInfo() {
        Robolectric.setupActivity(MainActivity.class);
        NovelBaseContainer container = (NovelBaseContainer) module(0).createNovelContainer(null);
        // Activated by hand, because no activity drives this container's lifecycle.
        container.active();
        NovelQuanPage page = openCircle(container, true);
        assertEquals(INFO, loaded(page));
        // From the title bar, the page hides its own bar and loads the info url without a guid.
        assertFalse(page.titleBar.isShown());
        MttWebView webView = page.webFrame.webView;
        // Here the shelf url is not overridden, so the web view loads it in place instead of the
        // page closing.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "qb://ext/novel/shelf"));
    }

    // P4 web frame: web urls load, app and weixin urls go to their apps, the shelf url closes the page; the page's script shows the keyboard.
    @Test
    public void frameHandlesUrlsAndScriptCommands() throws Exception {
        NovelBaseContainer container = readingContainer();
        NovelQuanPage page = openCircle(container, false);
        MttWebView webView = page.webFrame.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An ordinary web url is left to the web view, as the false return shows.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://circle.example/post/2"));
        // An intent: url is overridden and starts an activity in the package it names.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=app;package=com.example.app;end"));
        assertEquals("com.example.app", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        // A weixin: url is overridden and sent out as a VIEW intent with the url as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/chat"));
        Intent weixin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " weixin://dl/chat", weixin.getAction() + " " + weixin.getDataString());

        ((NovelWebView) shadowOf(webView).getJavascriptInterface("qbbookshelf")).exec("showsoftinput", "{}");
        // The showsoftinput command takes effect after a delay, so the looper is advanced 500 ms
        // before the keyboard is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // In the reading container, the shelf url is overridden and closes the circle page, which
        // returns to the content page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "qb://ext/novel/shelf"));
        assertTrue(container.getCurrentPage() instanceof NovelContentPage);
    }
}
