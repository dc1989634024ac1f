// Stand-in for the browser's web view: the platform WebView.
package com.tencent.mtt.base.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class MttWebView extends WebView {
    public MttWebView(Context context) {
        super(context);
    }

    /** The view that shows the page. */
    public View getView() {
        return this;
    }
}
