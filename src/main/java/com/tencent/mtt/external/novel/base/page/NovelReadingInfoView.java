/*
 * Builds one row of a chapter list. The row holds a title with a status label at its right and an
 * update time below it. Flexible spacers sit above and below this block, with a one-pixel divider
 * at the bottom. bind stores the chapter, book, selected ids and download item, and decides
 * whether the row is the chapter being read. refresh then writes the time, title, title colour and
 * status from those fields, so bind must come before refresh. The status text depends on
 * book.bookState, book.downloadMode and how the chapter's serialId compares with
 * book.downloadedSerial.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.SystemUtils;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

import java.util.HashSet;

public class NovelReadingInfoView extends QBLinearLayout {
    int headerHeight = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_header_height);
    private Context context;
    private TextItemView titleView;
    private TextItemView timeView;
    public ChapterInfo chapter;
    private NovelBookInfo book;
    private TextItemView statusView;
    /**
     * Row height from the constructor; initViews uses it as the layout height.
     */
    private int height = 0;
    private NovelDownloadItem chapterDetail = null;
    /**
     * 是否是当前章节
     */
    private boolean isCurrentChapter;
    private int themeColor = 0;
    /**
     * updateStatus checks the chapter's chapterId against this set in download mode 1.
     */
    private HashSet<Integer> selectedChapterIds;

    /**
     * themeColor is a colour resource id used for the current chapter's title. Both it and height
     * are stored before initViews, which reads them.
     */
    public NovelReadingInfoView(Context context, boolean shown, int height, int themeColor) {
        super(context);
        this.context = context;
        this.height = height;
        this.themeColor = themeColor;
        initViews();
    }

    private void initViews() {
        // The row's height is fixed to the constructor value and its width fills the parent.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        // A weight-1 spacer. Together with the matching spacer added later, it splits the leftover
        // height evenly and centres the info block vertically.
        addView(new QBSkinView(context), lp);
        QBLinearLayout infoContainer = new QBLinearLayout(context);
        int timeHeight = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_time_height);
        int statusHeight = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_title_height);
        int margin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_time_margin_top);
        // The info block's height is the title-row height plus the time height plus the gap
        // between them.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight
                + timeHeight + margin);
        infoContainer.setOrientation(LinearLayout.VERTICAL);
        addView(infoContainer, lp);
        QBLinearLayout titleContainer = new QBLinearLayout(context);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
        infoContainer.addView(titleContainer, lp);
        titleView = new TextItemView(context);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_title_text_size));
        titleView.setTextColorIds(ColorRes.novel_reading_info_title_color, themeColor);
        // Long titles are cut in the middle, which keeps both their start and their end visible.
        titleView.setEllipsize(TruncateAt.MIDDLE);
        titleView.setSingleLine();
        titleView.setEnabled(false);
        LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llparam.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_margin_horizontal);
        llparam.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_margin_horizontal);
        // Weight 1 lets the title take whatever width the fixed-width status label leaves free.
        llparam.weight = 1;
        llparam.gravity = Gravity.LEFT;
        titleContainer.addView(titleView, llparam);
        statusView = new TextItemView(context);
        statusView.setTextSize(ResourceUtils.getDimensionPixelOffset(DimenRes.novel_reading_info_status_text_size));
        statusView.setTextColorId(ColorRes.novel_reading_info_status_color);
        statusView.setText(ResourceUtils.getString(StringRes.novel_chapter_status_idle));
        statusView.setSingleLine();
        statusView.setGravity(Gravity.CENTER);
        statusView.setEnabled(false);
        llparam = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelOffset(DimenRes.novel_reading_info_status_width), ViewGroup.LayoutParams.MATCH_PARENT);
        llparam.gravity = Gravity.RIGHT;
        titleContainer.addView(statusView, llparam);
        timeView = new TextItemView(context);
        timeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        timeView.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_time_text_size));
        timeView.setTextColorId(ColorRes.novel_reading_info_time_color);
        timeView.setEllipsize(TruncateAt.END);
        timeView.setSingleLine();
        timeView.setEnabled(false);
        llparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, timeHeight);
        llparam.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_margin_horizontal);
        llparam.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_margin_horizontal);
        llparam.gravity = Gravity.LEFT;
        // The same margin that was added into the info block's height.
        llparam.topMargin = margin;
        infoContainer.addView(timeView, llparam);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        addView(new QBSkinView(context), lp);
        QBSkinView view = new QBSkinView(context);
        view.setBackgroundIds(0, ColorRes.novel_reading_info_divider_color);
        // A one-pixel divider, indented on the left only.
        llparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        llparam.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_reading_info_margin_horizontal);
        addView(view, llparam);

    }

    private void updateTime() {
        String timeText = null;
        // updateTime is taken as seconds and multiplied by 1000L, which makes the product a long
        // in milliseconds. A value of 0 or less shows the current time instead.
        if (book.updateTime > 0) {
            timeText = SystemUtils.formatTime(book.updateTime * 1000L);
        } else {
            timeText = SystemUtils.formatTime(System.currentTimeMillis());
        }
        timeView.setText(timeText);
    }

    public void refresh() {
        // Each step reads book or chapter, so bind must have run first.
        updateTime();
        updateTitle();
        updateTitleColor();
        updateStatus();
    }

    public void bind(int item, ChapterInfo chapter, NovelBookInfo book,
                     HashSet<Integer> selectedChapterIds, NovelDownloadItem chapterDetail) {
        // A reading chapter with no range (both -1) is current only when its serialId equals item.
        // A reading chapter with a range is current for readStart <= item < readEnd, so readStart
        // 5 and readEnd 8 mark items 5, 6 and 7. A chapter that is not being read is never
        // current.
        if (chapter.isReading && chapter.readStart == -1 && chapter.readEnd == -1) {
            isCurrentChapter = chapter.serialId == item;
        } else if (chapter.isReading) {
            isCurrentChapter = chapter.readStart <= item && item < chapter.readEnd;
        } else {
            isCurrentChapter = false;
        }
        this.chapter = chapter;
        this.book = book;
        this.selectedChapterIds = selectedChapterIds;
        this.chapterDetail = chapterDetail;
    }

    /**
     * 更新章节右侧的状态文字
     */
    public void updateStatus() {
        // When bookState is 0, the label depends on downloadMode. For any other state it shows the
        // book-state text, except in a non-zero download mode for a chapter past downloadedSerial
        // with positive contentSize.
        if (book.bookState == 0) {
            // Mode 0 hides the label. A downloadMode other than 0, 1 or 2 leaves the label as the
            // previous call set it.
            if (book.downloadMode == 0) {
                statusView.setVisibility(View.GONE);
            } else if (book.downloadMode == 1) {
                // Mode 1 shows a label only for chapters past downloadedSerial that have positive
                // contentSize. The label reads queued when the chapter's id is in the selected
                // set, and idle otherwise.
                if (chapter.serialId > book.downloadedSerial
                        && !(chapter.contentSize <= 0)) {
                    if (selectedChapterIds != null
                            && selectedChapterIds.contains(chapter.chapterId)) {
                        statusView.setText(ResourceUtils.getString(StringRes.novel_chapter_status_queued));
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        statusView.setText(ResourceUtils.getString(StringRes.novel_chapter_status_idle));
                        statusView.setVisibility(View.VISIBLE);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            } else if (book.downloadMode == 2) {
                // Mode 2 hides the label up to downloadedSerial. Beyond it, the label reads queued
                // when a download item was bound and idle when chapterDetail is null.
                if (chapter.serialId <= book.downloadedSerial) {
                    statusView.setVisibility(View.GONE);
                } else {
                    if (chapterDetail != null) {
                        statusView.setText(ResourceUtils.getString(StringRes.novel_chapter_status_queued));
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        statusView.setText(ResourceUtils.getString(StringRes.novel_chapter_status_idle));
                        statusView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (book.downloadMode != 0) {
                if (chapter.serialId > book.downloadedSerial
                        && !(chapter.contentSize <= 0)) {
                    statusView.setVisibility(View.GONE);
                } else {
                    statusView.setText(ResourceUtils.getString(StringRes.novel_chapter_status_book_state));
                    statusView.setVisibility(View.VISIBLE);
                }
            } else {
                statusView.setText(ResourceUtils.getString(StringRes.novel_chapter_status_book_state));
                statusView.setVisibility(View.VISIBLE);
            }
        }
        // Showing or hiding the fixed-width label changes how much width the weighted title gets,
        // so the row lays out again.
        requestLayout();
    }

    /**
     * 更新标题颜色
     */
    public void updateTitleColor() {
        if (isCurrentChapter) {
            // The themeColor id given at construction marks the current chapter; every other row
            // uses the standard title colour.
            titleView.setTextColorId(themeColor);
        } else {
            titleView.setTextColorId(ColorRes.novel_reading_info_title_color);
        }
    }

    public void updateTitle() {
        String title = chapter.serialName;
        // A null or empty title clears the text the view showed for an earlier chapter.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.requestLayout();
        } else {
            titleView.setText("");
        }
    }

}
