// Stand-in for the browser's window switcher: one window, whose active content becomes the current page.
package com.tencent.mtt.browser.multiwindow;

import android.view.KeyEvent;

import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.window.PageManager;

public class MultiWindowManager {
    private static final MultiWindowManager INSTANCE = new MultiWindowManager();

    public static MultiWindowManager getInstance() {
        return INSTANCE;
    }

    /** Keys go to the window switcher only while it is shown; this stand-in never shows it. */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public void setActivePage(MultiWindowContent content) {
        if (content instanceof BrowserPage)
            PageManager.getInstance().setCurrentPage((BrowserPage) content);
    }
}
