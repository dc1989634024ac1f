// Stand-in for the browser's listener of page switches.
package com.tencent.mtt.browser.window;

public interface PageEventListener {
    void onPageSelected(BrowserPage page);

    void onPageDeselected(BrowserPage page);
}
