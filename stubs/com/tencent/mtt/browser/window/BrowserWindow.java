// Stand-in for a browser window: shows the current page.
package com.tencent.mtt.browser.window;

public class BrowserWindow {
    private final int windowId;

    BrowserWindow(int windowId) {
        this.windowId = windowId;
    }

    public int getWindowId() {
        return windowId;
    }

    public BrowserPage getCurrentPage() {
        return PageManager.getInstance().getCurrentPage();
    }
}
