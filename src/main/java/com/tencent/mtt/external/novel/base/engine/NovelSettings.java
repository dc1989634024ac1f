/*
 * Reads and writes the novel reader's settings in the preferences inherited from BaseSettings,
 * with a getter and a setter for most settings. Every key except the touch-tip flag passes through
 * scopedKey together with the bookType given at construction, so instances for different book
 * types can keep separate values. Getters return a fixed default until the matching setter has
 * run, and each setter commits its change through PreferenceEditorUtils.save. Some keys get an id
 * appended after scoping, so one setting holds a separate value for each chapter, font, SDK type
 * or notice.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.text.TextUtils;

import com.tencent.mtt.base.utils.PreferenceEditorUtils;
import com.tencent.mtt.browser.setting.manager.BaseSettings;
import com.tencent.mtt.external.novel.inhost.base.NovelKeyUtils;

public class NovelSettings extends BaseSettings implements SerialConfig {
    /**
     * Fixed at construction; every scoped key read or written by this instance depends on it.
     */
    int bookType;

    public NovelSettings(int nBookType)
    {
        bookType = nBookType;
    }
    /**
     * Delegates to NovelKeyUtils.keyForType with this instance's bookType; a getter and setter
     * pair must use the same base key here to meet.
     */
    private String scopedKey(String key) {
        return NovelKeyUtils.keyForType(key, bookType);
    }
    public String getReadActionVersion() {
        // Returns "0000000" until a version has been stored.
        return preferences.getString(scopedKey("key_novel_read_action_version"), "0000000");
    }

    public void setReadActionVersion(String version) {
        PreferenceEditorUtils.save(preferences.edit().putString(scopedKey("key_novel_read_action_version"), version));
    }

    public void setSystemConfigTime(String systemConfigTime) {
        PreferenceEditorUtils.save(preferences.edit().putString(scopedKey("key_novel_system_config_time"), systemConfigTime));
    }

    public String getSystemConfigTime() {
        // An empty string means no config time has been stored yet.
        return preferences.getString(scopedKey("key_novel_system_config_time"), "");
    }

    public void setCacheNovelAuto(boolean auto) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_is_cache_novel_auto"), auto));
    }

    public boolean isCacheNovelAuto() {
        // Automatic caching counts as on until it is switched off.
        return preferences.getBoolean(scopedKey("key_is_cache_novel_auto"), true);
    }

    public long getChapterModifyTime(String chapterId) {
        // The chapterId is appended after scoping, giving one entry per chapter. For example,
        // chapterId "42" reads the scoped base key followed by "42". A chapter with no stored time
        // reads 0.
        return preferences.getLong(scopedKey("key_novel_chapter_modify_time") + chapterId, 0);
    }

    public void setChapterModifyTime(String chapterId, long time) {
        PreferenceEditorUtils.save(preferences.edit().putLong(scopedKey("key_novel_chapter_modify_time") + chapterId, time));
    }

    public String getFontPkgName(String fontName) {
        // Keyed per font name in the same way, with "" returned for a font that has no package
        // stored.
        return preferences.getString(scopedKey("key_novel_font_pkg_name") + fontName, "");
    }

    public void setFontPkgName(String fontName, String pkgName) {
        PreferenceEditorUtils.save(preferences.edit().putString(scopedKey("key_novel_font_pkg_name") + fontName, pkgName));
    }

    public void setScreenInvert(boolean invert) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_screen_invert"), invert));
    }

    public boolean isScreenInvert() {
        return preferences.getBoolean(scopedKey("key_novel_screen_invert"), false);
    }

    public void setScreenLockType(int type) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_screen_lock_type"), type));
    }

    public int getScreenLockType() {
        // The lock type defaults to 2 and the orientation below to 1 until set.
        return preferences.getInt(scopedKey("key_novel_screen_lock_type"), 2);
    }

    public void setOrientation(int type) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_orientation"), type));
    }

    public int getOrientation() {
        return preferences.getInt(scopedKey("key_novel_orientation"), 1);
    }

    public void setStatusBarShow(boolean show) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_is_status_bar_show"), show));
    }

    public boolean isStatusBarShow() {
        return preferences.getBoolean(scopedKey("key_is_status_bar_show"), false);
    }

    public void setFullscreenSwitchPage(boolean isHigh) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_is_fullscreen_switch_page"), isHigh));
    }

    public boolean isFullscreenSwitchPage() {
        return preferences.getBoolean(scopedKey("key_is_fullscreen_switch_page"), false);
    }

    public void setVolumeKeyOpen(boolean isOpen) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_is_volumekey_open"), isOpen));
    }

    public boolean isVolumeKeyOpen() {
        return preferences.getBoolean(scopedKey("key_is_volumekey_open"), false);
    }

    public boolean isUserDiscussShow() {
        return preferences.getBoolean(scopedKey("key_novel_user_discuss_show"), true);
    }

    public void setUserDiscussShow(boolean show) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_user_discuss_show"), show));
    }

    public boolean isSourceChange() {
        return preferences.getBoolean(scopedKey("key_novel_source_change"), true);
    }

    public void setSourceChange(boolean isChange) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_source_change"), isChange));
    }

    public boolean isFirstUseNovelContent() {
        return preferences.getBoolean(scopedKey("key_novel_getfirstusenovelcontent_6_0"), true);
    }

    public void setFirstUseNovelContent(boolean isFirstUse) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_getfirstusenovelcontent_6_0"), isFirstUse));
    }

    public void setTouchTipView(boolean showed) {
        // Stored unscoped, so this flag is shared by every bookType.
        PreferenceEditorUtils.save(preferences.edit().putBoolean("key_novel_touch_tip_view", showed));
    }

    public boolean isTouchTipView() {
        return preferences.getBoolean("key_novel_touch_tip_view", true);
    }

    public boolean isSettingIconRed() {
        return preferences.getBoolean(scopedKey("key_novel_settting_icon_red_6_1"), true);
    }

    public void setSettingIconRed(boolean isRed) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_settting_icon_red_6_1"), isRed));
    }

    public boolean isVoicePlayIconRed() {
        return preferences.getBoolean(scopedKey("key_novel_voiceplay_icon_red_6_1"), true);
    }

    public void setVoicePlayIconRed(boolean isRed) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_voiceplay_icon_red_6_1"), isRed));
    }

    public boolean isMoreSettingIconRed() {
        return preferences.getBoolean(scopedKey("key_novel_more_setting_icon_red_6_0"), true);
    }

    public void setMoreSettingIconRed(boolean isRed) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_more_setting_icon_red_6_0"), isRed));
    }

    public boolean isShelfTitleAccountRed() {
        return preferences.getBoolean(scopedKey("key_novel_shelftitle_account_red_6_0"), true);
    }

    public void setShelfTitleAccountRed(boolean isRed) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_shelftitle_account_red_6_0"), isRed));
    }

    public boolean isOfflineBookChecked() {
        return preferences.getBoolean(scopedKey("key_novel_offline_book_checked_6_0"), false);
    }

    public void setOfflineBookChecked(boolean isChecked) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_offline_book_checked_6_0"), isChecked));
    }

    public void setContentFontName(String type, String assetFontName, String defaultFontName) {
        // Null or empty parts become "", and the three are joined with "|". For example ("a",
        // null, "b") stores "a||b". None of the names may contain "|", or getContentFontName would
        // split them at the wrong place.
        String stype = type;
        String sassetFontName = assetFontName;
        String sdefaultFontName = defaultFontName;
        if (TextUtils.isEmpty(type))
            stype = "";
        if (TextUtils.isEmpty(assetFontName))
            sassetFontName = "";
        if (TextUtils.isEmpty(defaultFontName))
            sdefaultFontName = "";
        final String sfontname = stype + "|" + sassetFontName + "|" + sdefaultFontName;
        PreferenceEditorUtils.save(preferences.edit().putString(scopedKey("key_novel_content_font_name"), sfontname));
    }

    public String[] getContentFontName() {
        // keep trailing empty parts so that an empty last name does not drop the others
        String fonts[] = preferences.getString(scopedKey("key_novel_content_font_name"), "||").split("\\|", -1);
        // A stored value with fewer than three parts, such as "x", is replaced by three empty
        // strings. A value with more than three parts is returned as it is, with a longer array.
        if (fonts == null || fonts.length < 3) {
            fonts = new String[3];
            fonts[0] = "";
            fonts[1] = "";
            fonts[2] = "";
        }
        return fonts;
    }

    public void setCreateLauncherIcon(boolean isCreated) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_create_launcher_icon"), isCreated));
    }

    public boolean isCreateLauncherIcon() {
        return preferences.getBoolean(scopedKey("key_novel_create_launcher_icon"), false);
    }

    public String getTtsSdkMd5(String type) {
        // The type is appended after an underscore, so each type keeps its own MD5 and a type with
        // none stored reads "".
        return preferences.getString(scopedKey("key_novel_ttssdk_md5") + "_" + type, "");
    }

    public void setTtsSdkMd5(String type, String md5) {
        PreferenceEditorUtils.save(preferences.edit().putString(scopedKey("key_novel_ttssdk_md5") + "_" + type, md5));
    }

    public boolean isTtsSdkMd5Checked() {
        return preferences.getBoolean(scopedKey("key_novel_ttssdk_md5checked"), false);
    }

    public void setTtsSdkMd5Checked(boolean checked) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_ttssdk_md5checked"), checked));
    }

    public boolean isEpubFontExist() {
        return preferences.getBoolean(scopedKey("key_novel_epub_font_exsit"), false);
    }

    public void setEpubFontExist(boolean isExist) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_epub_font_exsit"), isExist));
    }

    public int getVoiceType() {
        return preferences.getInt(scopedKey("key_novel_voice_type"), 0);
    }

    public void setVoiceType(int type) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_voice_type"), type));
    }

    public int getNotice(int order, char id) {
        // order and id are appended with underscores; id is a char, so it is appended as the
        // character itself. For example order 2 and id 'a' give the scoped base key followed by
        // "_2_a". A missing entry reads 0.
        return preferences.getInt(scopedKey("key_novel_notice") + "_" + order + "_" + id, 0);
    }

    public void setNotice(int order, char id, int i) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_notice") + "_" + order + "_" + id, i));
    }

    public boolean isTtsSynthesizeOk() {
        return preferences.getBoolean(scopedKey("key_novel_tts_synthesize_ok"), true);
    }

    public void setTtsSynthesizeOk(boolean ok) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_tts_synthesize_ok"), ok));
    }

    public int getBrightness() {
        // Defaults to 128 until the user stores a brightness; isBrightnessCustomized reports
        // separately whether a value was set.
        return preferences.getInt(scopedKey("key_novel_brightness"), 128);
    }

    public void setBrightness(int brightness) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_brightness"), brightness));
    }

    public boolean isBrightnessCustomized() {
        return preferences.getBoolean(scopedKey("key_novel_brightness_customized"), false);
    }

    public void setBrightnessCustomized(boolean customized) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_brightness_customized"), customized));
    }

    /**
     * The config flag of the last system config received; "" asks the server for the whole config.
     */
    public String getSysConfigMd5() {
        return preferences.getString(scopedKey("key_novel_sys_config_md5"), "");
    }

    public void setSysConfigMd5(String md5) {
        PreferenceEditorUtils.save(preferences.edit().putString(scopedKey("key_novel_sys_config_md5"), md5));
    }

    public String getToken() {
        return preferences.getString(scopedKey("key_novel_token"), "");
    }

    public void setToken(String token) {
        PreferenceEditorUtils.save(preferences.edit().putString(scopedKey("key_novel_token"), token));
    }

    public int getPrefetchMode() {
        // Defaults: prefetch mode 1, prefetch head mode 5, page reading mode 12 and picture mode
        // 2.
        return preferences.getInt(scopedKey("key_novel_prefetch_mode"), 1);
    }

    public void setPrefetchMode(int mode) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_prefetch_mode"), mode));
    }

    public int getPrefetchHeadMode() {
        return preferences.getInt(scopedKey("key_novel_prefetch_head_mode"), 5);
    }

    public void setPrefetchHeadMode(int mode) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_prefetch_head_mode"), mode));
    }

    public int getPageReadingMode() {
        return preferences.getInt(scopedKey("key_novel_page_reading_mode"), 12);
    }

    public void setPageReadingMode(int mode) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_page_reading_mode"), mode));
    }

    public int getPicMode() {
        return preferences.getInt(scopedKey("key_novel_pic_mode"), 2);
    }

    public void setPicMode(int mode) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_pic_mode"), mode));
    }

    /**
     * Marks the reader settings as changed locally, so the next config request uploads them.
     */
    public void setChanged(boolean changed) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_config_changed"), changed));
    }

    public boolean needUploadConfig() {
        // Reads the flag that setChanged writes, so it stays false until setChanged(true) has run.
        return preferences.getBoolean(scopedKey("key_novel_config_changed"), false);
    }

    public boolean isNeedRequestUserConf() {
        // Defaults to true, so a user config request counts as needed until
        // setNeedRequestUserConf(false) has run.
        return preferences.getBoolean(scopedKey("key_novel_need_request_user_conf"), true);
    }

    public void setNeedRequestUserConf(boolean need) {
        PreferenceEditorUtils.save(preferences.edit().putBoolean(scopedKey("key_novel_need_request_user_conf"), need));
    }

    public int getConfigVersion() {
        // There is no setter for this key here; it reads 0 until something else stores a value
        // under the same scoped key.
        return preferences.getInt(scopedKey("key_novel_config_version"), 0);
    }

    /**
     * 1 is the default mode, 2 night, 3 to 7 the themes.
     */
    public int getReadMode() {
        return preferences.getInt(scopedKey("key_novel_read_mode"), 1);
    }

    public int getLastDayReadMode() {
        // Shares the default of 1 with getReadMode but is kept under its own key.
        return preferences.getInt(scopedKey("key_novel_last_day_read_mode"), 1);
    }

    /**
     * The font size level, 8 to 12.
     */
    public int getFontLevel() {
        // Reads the key that setFontSize writes. setFontSize stores the value as given, so keeping
        // it within the documented range is up to the caller.
        return preferences.getInt(scopedKey("key_novel_font_size"), 10);
    }

    public void setFontSize(int fontSize) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_font_size"), fontSize));
    }

    public int getTheme() {
        // Reads the key written by setBackgroundStyle and defaults to 0.
        return preferences.getInt(scopedKey("key_novel_background_style"), 0);
    }

    public void setBackgroundStyle(int backgroundStyle) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_background_style"), backgroundStyle));
    }

    public int getLineSpacing() {
        // Line spacing defaults to 0 until set.
        return preferences.getInt(scopedKey("key_novel_line_spacing"), 0);
    }

    public void setLineSpacing(int lineSpacing) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_line_spacing"), lineSpacing));
    }

    public int getPageMode() {
        // Reads the key written by setPageTurnMode and defaults to 0.
        return preferences.getInt(scopedKey("key_novel_page_turn_mode"), 0);
    }

    public void setPageTurnMode(int pageTurnMode) {
        PreferenceEditorUtils.save(preferences.edit().putInt(scopedKey("key_novel_page_turn_mode"), pageTurnMode));
    }

}
