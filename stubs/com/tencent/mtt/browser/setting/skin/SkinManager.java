// Stand-in for the browser's skin manager: the skin follows the system's night mode.
package com.tencent.mtt.browser.setting.skin;

import android.content.res.Configuration;

import com.tencent.mtt.ContextHolder;

public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public boolean isNightMode() {
        int uiMode = ContextHolder.getAppContext().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The default skin is the day skin; night mode is the other one. */
    public boolean isDefaultSkin() {
        return !isNightMode();
    }
}
