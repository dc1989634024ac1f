/*
 * Extends the activity callbacks with module-wide operations: creating the page container for a
 * web view client, reporting the version and per-window novel titles and ids, relaying web login
 * results and browser requests, and switching a window to its novel. getActivityInterface exposes
 * the activity side separately.
 */
package com.tencent.mtt.external.novel.inhost;

import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.browser.window.BrowserWebViewClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.Map;

/**
 * One novel module (one app type) as the browser sees it: the novel activity's lifecycle plus the
 * module-wide calls.
 */
public interface INovelInterface extends INovelActivityInterface {
    void onFinish(QbActivityBase activity);

    INovelActivityInterface getActivityInterface();

    PageHost createNovelContainer(BrowserWebViewClient webViewClient);

    String getVersion();

    void cancelRecover();

    void clearTmpFiles();

    Map<Integer, String> getWindowToNovelTitle();

    /**
     * The value type is left open as a wildcard, unlike the String titles.
     */
    Map<Integer, ?> getWindowToNovelID();

    void jsEx_LoginFailed(int erroCode, String msg, IX5WebView web, int notify_type);

    void jsEx_LoginSuccess(IX5WebView web, int notify_type);

    int jsEx_ReqBrowser(String requestParams, String result, String callback, IX5WebView iWebView, int notify_Type);

    boolean switchToNovel(int windowId);

    void startNovelContentActivityAtOnce(int windowId);
}
