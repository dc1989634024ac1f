/*
 * A bridge object whose exec is called from page script. The params text is parsed at once on the
 * calling thread, and the command runs later on the main looper through the frame set in
 * mJsListener. destroy clears the frame, so a command still queued then is dropped.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.page.NovelWebViewFrame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS object "qbbookshelf" of a novel web page: the page's commands go to its frame on the
 * main thread.
 */
public class NovelWebView {
    public NovelWebViewFrame mJsListener;
    NovelPageBase page;
    int cpId;
    final Handler handler = new Handler(Looper.getMainLooper());

    public void setPageNCpId(NovelPageBase page, int cpId) {
        this.page = page;
        this.cpId = cpId;
    }

    /**
     * params is a JSON object text.
     */
    @JavascriptInterface
    public void exec(final String command, String params) throws JSONException {
        // A null params becomes an empty object. Malformed text throws JSONException back to the
        // page before anything is posted.
        final JSONObject json = new JSONObject(params == null ? "{}" : params);
        handler.post(new Runnable() {
            public void run() {
                // The field is read when the task runs, not when it was posted, so a destroy in
                // between stops the command.
                if (mJsListener != null) {
                    mJsListener.handleJsCommand(command, json);
                }
            }
        });
    }

    public void destroy() {
        mJsListener = null;
        page = null;
    }
}
