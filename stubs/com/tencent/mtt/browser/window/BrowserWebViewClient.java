// Stand-in for the browser window's client of a page: receives the page's title.
package com.tencent.mtt.browser.window;

public class BrowserWebViewClient {
    /** The last title a page reported. */
    public String title = null;

    public void onReceivedTitle(BrowserPage page, String title) {
        this.title = title;
    }
}
