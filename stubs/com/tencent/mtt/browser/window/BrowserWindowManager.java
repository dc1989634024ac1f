// Stand-in for the browser's window manager: the stand-in browser has one window.
package com.tencent.mtt.browser.window;

public class BrowserWindowManager {
    private static final BrowserWindowManager INSTANCE = new BrowserWindowManager();
    private final BrowserWindow window = new BrowserWindow(1);

    public static BrowserWindowManager getInstance() {
        return INSTANCE;
    }

    public BrowserWindow getCurrentWindow() {
        return window;
    }
}
