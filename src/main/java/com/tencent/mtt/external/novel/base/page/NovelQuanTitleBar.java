/*
 * Sets the book-circle page's title bar texts. The page hands in its web view once. Each title
 * call writes the centre text, taking the web view's own title when no title is given, and shows
 * the right button only when it has text.
 */
package com.tencent.mtt.external.novel.base.page;

import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.webview.MttWebView;
import com.tencent.mtt.external.novel.base.util.NovelContext;

/**
 * Title bar of the book-circle page. A title call sets the centre and right texts together; with no
 * title the bar shows the title of the bound web page.
 */
public class NovelQuanTitleBar extends NovelToolBar {
    private MttWebView webView = null;

    public NovelQuanTitleBar(NovelBasePage page, TitleBar.Params params, int mode, NovelContext novelContext) {
        super(page, params, mode, novelContext);
    }

    public void bindWebView(MttWebView webView) {
        this.webView = webView;
    }

    public void setTitleText(int type, String title, String rightText) {
        // A null or empty title reads the bound web view, so bindWebView must have run before such
        // a call.
        centerButton.setText(TextUtils.isEmpty(title) ? webView.getTitle() : title);
        rightButton.setText(rightText);
        rightButton.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
    }
}
