// Stand-in for the browser's page type: what a browser window shows.
package com.tencent.mtt.browser.window;

public interface BrowserPage {
    int getId();

    String getUrl();
}
