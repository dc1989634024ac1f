/*
 * Gives the novel module's string resource ids as constants, each equal to the R.string entry with
 * the same name. A caller turns an id into text through getString, as the tests do with
 * novel_loading. The names mix camelCase, underscore and the quan_, report_ and tts prefixes, and
 * each must match its R.string entry exactly.
 */
package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/**
 * String resource ids of the novel module, by the names its code uses.
 */
public final class StringRes {
    /**
     * The camelCase entries in this run belong to the prefetch and back texts. Each one is a
     * separate resource.
     */
    public static final int novelBack = R.string.novelBack;
    public static final int novelNetworkUnavailable = R.string.novelNetworkUnavailable;
    public static final int novelPrefetchAllCached = R.string.novelPrefetchAllCached;
    public static final int novelPrefetchFailed = R.string.novelPrefetchFailed;
    public static final int novelPrefetchInProgress = R.string.novelPrefetchInProgress;
    public static final int novelPrefetchNote = R.string.novelPrefetchNote;
    public static final int novelPrefetchProgress = R.string.novelPrefetchProgress;
    public static final int novelPrefetchTipDefault = R.string.novelPrefetchTipDefault;
    public static final int novel_bottom_bar_hint = R.string.novel_bottom_bar_hint;
    public static final int novel_bottom_bar_label = R.string.novel_bottom_bar_label;
    public static final int novel_bottom_bar_secondary = R.string.novel_bottom_bar_secondary;
    /**
     * The three chapter status strings are separate entries: book state, idle and queued.
     */
    public static final int novel_chapter_status_book_state = R.string.novel_chapter_status_book_state;
    public static final int novel_chapter_status_idle = R.string.novel_chapter_status_idle;
    public static final int novel_chapter_status_queued = R.string.novel_chapter_status_queued;
    public static final int novel_download_cancel = R.string.novel_download_cancel;
    public static final int novel_download_ok = R.string.novel_download_ok;
    /**
     * The epub texts each have their own entry. The size tip has a second, _million variant that
     * is kept apart from the plain one.
     */
    public static final int novel_epub_download_fail = R.string.novel_epub_download_fail;
    public static final int novel_epub_download_title = R.string.novel_epub_download_title;
    public static final int novel_epub_info_fail = R.string.novel_epub_info_fail;
    public static final int novel_epub_size_tip = R.string.novel_epub_size_tip;
    public static final int novel_epub_size_tip_million = R.string.novel_epub_size_tip_million;
    public static final int novel_epub_start_download_fail = R.string.novel_epub_start_download_fail;
    public static final int novel_epub_url_fail = R.string.novel_epub_url_fail;
    /**
     * The test helpers wait until the text of this entry disappears from the screen. Changing its
     * wording changes what they look for.
     */
    public static final int novel_loading = R.string.novel_loading;
    public static final int novel_no_network = R.string.novel_no_network;
    public static final int novel_not_wifi_tip = R.string.novel_not_wifi_tip;
    public static final int novel_progress_chapter_format = R.string.novel_progress_chapter_format;
    public static final int novel_sdcard_space_low = R.string.novel_sdcard_space_low;
    public static final int novel_shelf_subtitle = R.string.novel_shelf_subtitle;
    public static final int novel_shelf_title = R.string.novel_shelf_title;
    public static final int novel_title = R.string.novel_title;
    /**
     * These two offline strings sit outside the novel_ prefix but belong to the same class.
     */
    public static final int offlineNoContent = R.string.offlineNoContent;
    public static final int offlineNotDownloaded = R.string.offlineNotDownloaded;
    /**
     * The quan_ entries are the only strings here with that prefix.
     */
    public static final int quan_back = R.string.quan_back;
    public static final int quan_info = R.string.quan_info;
    public static final int quan_post_title = R.string.quan_post_title;
    public static final int refreshTokenErrorTip = R.string.refreshTokenErrorTip;
    public static final int report_author_label = R.string.report_author_label;
    public static final int report_back = R.string.report_back;
    public static final int report_book_info_title = R.string.report_book_info_title;
    public static final int report_book_name_label = R.string.report_book_name_label;
    public static final int report_chapter_label = R.string.report_chapter_label;
    public static final int report_editor_hint = R.string.report_editor_hint;
    public static final int report_failed = R.string.report_failed;
    public static final int report_no_network = R.string.report_no_network;
    public static final int report_page_title = R.string.report_page_title;
    /**
     * Exactly six report reason entries exist, numbered 0 through 5. Code that picks a reason by
     * number has no entry past 5.
     */
    public static final int report_reason_0 = R.string.report_reason_0;
    public static final int report_reason_1 = R.string.report_reason_1;
    public static final int report_reason_2 = R.string.report_reason_2;
    public static final int report_reason_3 = R.string.report_reason_3;
    public static final int report_reason_4 = R.string.report_reason_4;
    public static final int report_reason_5 = R.string.report_reason_5;
    public static final int report_reason_title = R.string.report_reason_title;
    public static final int report_submit = R.string.report_submit;
    public static final int report_succeeded = R.string.report_succeeded;
    public static final int report_tip = R.string.report_tip;
    /**
     * The headset texts come as a message and an OK label, next to two more tts entries with
     * different naming styles.
     */
    public static final int ttsHeadsetUnpluggedMessage = R.string.ttsHeadsetUnpluggedMessage;
    public static final int ttsHeadsetUnpluggedOk = R.string.ttsHeadsetUnpluggedOk;
    public static final int ttsStoppedTip = R.string.ttsStoppedTip;
    public static final int tts_init_failed = R.string.tts_init_failed;
}
