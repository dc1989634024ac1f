// Stand-in for the browser's screen settings: keeps which setting is applied to which activity until it is restored.
package com.tencent.mtt.browser.setting.manager;

import android.app.Activity;

import java.util.HashMap;

public class ScreenSettingManager {
    private static final ScreenSettingManager INSTANCE = new ScreenSettingManager();
    public final HashMap<Integer, Object[]> applied = new HashMap<Integer, Object[]>();

    public static ScreenSettingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void applySetting(Activity activity, int type, int value) {
        applied.put(type, new Object[]{activity, value});
    }

    public synchronized void restoreSetting(Activity activity, int type, int value) {
        applied.remove(type);
    }
}
