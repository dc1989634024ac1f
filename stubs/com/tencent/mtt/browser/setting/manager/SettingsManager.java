// Stand-in for the browser's general settings, kept in SharedPreferences.
package com.tencent.mtt.browser.setting.manager;

public class SettingsManager extends BaseSettings {
    private static SettingsManager instance;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public boolean isWifiLoginEnabled() {
        return preferences.getBoolean("key_wifi_login", false);
    }
}
