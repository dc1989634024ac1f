// Stand-in for the browser's window-flag helper.
package com.tencent.mtt.browser.window;

import android.view.Window;

public class WindowFlagHelper {
    private static final WindowFlagHelper INSTANCE = new WindowFlagHelper();

    public static WindowFlagHelper getInstance() {
        return INSTANCE;
    }

    public void addFlag(Window window, int flag) {
        window.addFlags(flag);
    }

    public void clearFlag(Window window, int flag) {
        window.clearFlags(flag);
    }
}
