// Stand-in for the browser's web frame: hosts a web view for a page and hands its events to overridable hooks.
package com.tencent.mtt.base.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.mtt.base.webview.MttWebView;

import org.json.JSONObject;

public class WebViewFrame extends FrameLayout {
    /** The page the frame belongs to. */
    protected PageHost pageHost;
    public MttWebView webView = null;
    /** Message 2 shows the soft keyboard for the web view. */
    protected Handler handler;
    private String url;
    private long startTime = 0;

    public WebViewFrame(Context context, String url, PageHost pageHost) {
        super(context);
        this.url = url;
        this.pageHost = pageHost;
        handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what != 2)
                return false;
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(webView, 0);
            return true;
        });
    }

    /** Creates the web view; subclasses call it once their own fields are set. */
    protected void init() {
        webView = new MttWebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startTime = SystemClock.uptimeMillis();
                WebViewFrame.this.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onElapsed(SystemClock.uptimeMillis() - startTime);
                WebViewFrame.this.onPageFinished(webView);
                openStorePage(webView, view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebViewFrame.this.onReceivedTitle(webView, title);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onWebViewAttached(webView);
    }

    /** True loads the url the frame was made with. */
    public void setAutoLoad(boolean autoLoad) {
        if (autoLoad)
            loadUrl(url);
    }

    public void setHostPage(NativePage page) {
        pageHost = page;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Stops the current load and forgets the history, before the frame loads a page afresh. */
    public void reset() {
        webView.stopLoading();
        webView.clearHistory();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /** A command sent by the page's script; true when handled. */
    public boolean handleJsCommand(String command, JSONObject params) {
        return false;
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
    }

    protected void onWebViewAttached(MttWebView view) {
    }

    protected boolean shouldOverrideUrl(MttWebView view, String url) {
        return false;
    }

    protected void onPageStarted(MttWebView view, String url, Bitmap favicon) {
    }

    protected void onPageFinished(MttWebView view) {
    }

    /** Load time of the page, from start to finish, in ms. */
    protected void onElapsed(long elapsed) {
    }

    /** A page has opened, with its title. */
    protected void openStorePage(MttWebView view, String title) {
    }

    protected void onReceivedTitle(MttWebView view, String title) {
    }
}
