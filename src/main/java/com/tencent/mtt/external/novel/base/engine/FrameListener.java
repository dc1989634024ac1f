/*
 * Callbacks for a novel web view: elapsed time, page start with its favicon, page finish, a
 * received title, and a request to open the store page with a title.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.graphics.Bitmap;

import com.tencent.mtt.base.webview.MttWebView;

/**
 * Told of the page events of a novel web frame.
 */
public interface FrameListener {
    void onElapsed(long elapsed);

    void onPageStarted(MttWebView view, String url, Bitmap favicon);

    void onPageFinished(MttWebView view);

    void openStorePage(MttWebView view, String title);

    void onReceivedTitle(MttWebView view, String title);
}
