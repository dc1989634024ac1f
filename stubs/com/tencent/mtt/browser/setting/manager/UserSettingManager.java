// Stand-in for the browser's per-user settings, kept in SharedPreferences.
package com.tencent.mtt.browser.setting.manager;

public class UserSettingManager extends BaseSettings {
    private static UserSettingManager instance;

    public static synchronized UserSettingManager getInstance() {
        if (instance == null) {
            instance = new UserSettingManager();
        }
        return instance;
    }

    /**
     * The shelf is synced with the literature site while the server's shelf sync flag is 1.
     */
    public boolean isTxwxShelfSync() {
        return getShelfSyncFlag() == 1;
    }

    public int getShelfSyncFlag() {
        return preferences.getInt("key_shelf_sync_flag", 0);
    }

    public void setShelfSyncFlag(int flag) {
        preferences.edit().putInt("key_shelf_sync_flag", flag).apply();
    }

    public int getProgressSyncFlag() {
        return preferences.getInt("key_progress_sync_flag", 0);
    }

    public void setProgressSyncFlag(int flag) {
        preferences.edit().putInt("key_progress_sync_flag", flag).apply();
    }

    public boolean needsTxwxReorder() {
        return preferences.getBoolean("key_txwx_reorder", true);
    }

    public void setNeedsTxwxReorder(boolean needs) {
        preferences.edit().putBoolean("key_txwx_reorder", needs).apply();
    }

    public void setBookExtra(String bookId, String extra) {
        preferences.edit().putString("key_book_extra_" + bookId, extra).apply();
    }
}
