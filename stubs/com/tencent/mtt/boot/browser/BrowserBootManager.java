// Stand-in for the browser's boot state: the browser runs while its main activity exists.
package com.tencent.mtt.boot.browser;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

public class BrowserBootManager {
    private static final BrowserBootManager INSTANCE = new BrowserBootManager();

    public static BrowserBootManager getInstance() {
        return INSTANCE;
    }

    public boolean isBrowserRunning() {
        return FunctionWindowManager.getInstance().getMainActivity() != null;
    }
}
