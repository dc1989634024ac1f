// Stand-in for the browser's public settings, kept in SharedPreferences.
package com.tencent.mtt.browser.setting.manager;

public class PublicSettingManager extends BaseSettings {
    private static PublicSettingManager instance;

    public static synchronized PublicSettingManager getInstance() {
        if (instance == null) {
            instance = new PublicSettingManager();
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
