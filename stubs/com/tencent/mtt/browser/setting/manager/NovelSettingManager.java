// Stand-in for the browser's novel settings, kept in SharedPreferences.
package com.tencent.mtt.browser.setting.manager;

public class NovelSettingManager extends BaseSettings {
    private static NovelSettingManager instance;

    public static synchronized NovelSettingManager getInstance() {
        if (instance == null) {
            instance = new NovelSettingManager();
        }
        return instance;
    }

    public void saveEpubKey(String bookId, String key) {
        preferences.edit().putString("key_epub_key_" + bookId, key).apply();
    }
}
