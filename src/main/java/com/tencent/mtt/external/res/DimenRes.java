/*
 * Gives the novel module's dimension resource ids as constants. Each field holds the same int as
 * the R.dimen entry with the same name. The values are resource ids, not sizes: a caller must
 * resolve them through Resources, for example with getDimensionPixelSize, to get pixels. Every
 * field name must match its R.dimen entry exactly, including the mix of camelCase and underscore
 * styles, or this class fails to compile.
 */
package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/**
 * Dimension resource ids of the novel module, by the names its code uses.
 */
public final class DimenRes {
    /**
     * The camelCase entries cover dividers, prompts, the setting page and tips. They are separate
     * resources from the underscore-named entries below, even where the names look alike.
     */
    public static final int novelDividerMarginLeft = R.dimen.novelDividerMarginLeft;
    public static final int novelPromptMarginBottom = R.dimen.novelPromptMarginBottom;
    public static final int novelPromptMarginSide = R.dimen.novelPromptMarginSide;
    public static final int novelPromptMarginTop = R.dimen.novelPromptMarginTop;
    public static final int novelSettingBottomGap = R.dimen.novelSettingBottomGap;
    public static final int novelSettingPagePadding = R.dimen.novelSettingPagePadding;
    public static final int novelSettingSideGap = R.dimen.novelSettingSideGap;
    public static final int novelSettingTopGap = R.dimen.novelSettingTopGap;
    public static final int novelTipLineSpace = R.dimen.novelTipLineSpace;
    public static final int novelTipTextSize = R.dimen.novelTipTextSize;
    /**
     * The annotation sizes form one set: arrow, spacing, maximum bounds, padding and text size.
     * Changing one leaves the others as they are.
     */
    public static final int novel_annotation_arrow_height = R.dimen.novel_annotation_arrow_height;
    public static final int novel_annotation_arrow_width = R.dimen.novel_annotation_arrow_width;
    public static final int novel_annotation_line_spacing = R.dimen.novel_annotation_line_spacing;
    public static final int novel_annotation_max_height = R.dimen.novel_annotation_max_height;
    public static final int novel_annotation_max_width = R.dimen.novel_annotation_max_width;
    public static final int novel_annotation_padding = R.dimen.novel_annotation_padding;
    public static final int novel_annotation_text_size = R.dimen.novel_annotation_text_size;
    /**
     * The bottom bar sizes are each their own resource, so a button's width, height and margin can
     * change independently.
     */
    public static final int novel_bottom_bar_button_height = R.dimen.novel_bottom_bar_button_height;
    public static final int novel_bottom_bar_button_margin = R.dimen.novel_bottom_bar_button_margin;
    public static final int novel_bottom_bar_button_width = R.dimen.novel_bottom_bar_button_width;
    public static final int novel_bottom_bar_edge_margin = R.dimen.novel_bottom_bar_edge_margin;
    public static final int novel_bottom_bar_icon_margin = R.dimen.novel_bottom_bar_icon_margin;
    public static final int novel_bottom_bar_icon_spacing = R.dimen.novel_bottom_bar_icon_spacing;
    public static final int novel_bottom_bar_item_height = R.dimen.novel_bottom_bar_item_height;
    public static final int novel_bottom_bar_text_size = R.dimen.novel_bottom_bar_text_size;
    public static final int novel_line_height = R.dimen.novel_line_height;
    /**
     * Each page margin has a separate _pdf entry. Changing a normal margin leaves the pdf one
     * unchanged, and the reverse is also true.
     */
    public static final int novel_margin_bottom = R.dimen.novel_margin_bottom;
    public static final int novel_margin_bottom_pdf = R.dimen.novel_margin_bottom_pdf;
    public static final int novel_margin_left = R.dimen.novel_margin_left;
    public static final int novel_margin_left_pdf = R.dimen.novel_margin_left_pdf;
    public static final int novel_margin_right = R.dimen.novel_margin_right;
    public static final int novel_margin_right_pdf = R.dimen.novel_margin_right_pdf;
    public static final int novel_margin_top = R.dimen.novel_margin_top;
    /**
     * novel_margin_top_vertical is an entry of its own, distinct from novel_margin_top.
     */
    public static final int novel_margin_top_vertical = R.dimen.novel_margin_top_vertical;
    /**
     * The reading info sizes cover the header, the status, the time and the title. Height, margin
     * and text size are separate entries for each.
     */
    public static final int novel_reading_info_header_height = R.dimen.novel_reading_info_header_height;
    public static final int novel_reading_info_margin_horizontal = R.dimen.novel_reading_info_margin_horizontal;
    public static final int novel_reading_info_status_text_size = R.dimen.novel_reading_info_status_text_size;
    public static final int novel_reading_info_status_width = R.dimen.novel_reading_info_status_width;
    public static final int novel_reading_info_time_height = R.dimen.novel_reading_info_time_height;
    public static final int novel_reading_info_time_margin_top = R.dimen.novel_reading_info_time_margin_top;
    public static final int novel_reading_info_time_text_size = R.dimen.novel_reading_info_time_text_size;
    public static final int novel_reading_info_title_height = R.dimen.novel_reading_info_title_height;
    public static final int novel_reading_info_title_text_size = R.dimen.novel_reading_info_title_text_size;
    /**
     * The select bar has only a width and a height here.
     */
    public static final int novel_select_bar_height = R.dimen.novel_select_bar_height;
    public static final int novel_select_bar_width = R.dimen.novel_select_bar_width;
    /**
     * The shelf entries give a border width and three text values: offset, size and spacing.
     */
    public static final int novel_shelf_border_width = R.dimen.novel_shelf_border_width;
    public static final int novel_shelf_text_offset = R.dimen.novel_shelf_text_offset;
    public static final int novel_shelf_text_size = R.dimen.novel_shelf_text_size;
    public static final int novel_shelf_text_spacing = R.dimen.novel_shelf_text_spacing;
    /**
     * There are three novel text sizes: large, medium and small. They are distinct from the
     * unprefixed text_size_medium and text_size_small further down.
     */
    public static final int novel_text_size_large = R.dimen.novel_text_size_large;
    public static final int novel_text_size_medium = R.dimen.novel_text_size_medium;
    public static final int novel_text_size_small = R.dimen.novel_text_size_small;
    public static final int novel_theme_margin = R.dimen.novel_theme_margin;
    public static final int novel_tool_button_text_size = R.dimen.novel_tool_button_text_size;
    /**
     * The report page entries share the report_ prefix, with the submit button's size, margin and
     * text size kept apart from the item and section values.
     */
    public static final int report_block_padding = R.dimen.report_block_padding;
    public static final int report_editor_height = R.dimen.report_editor_height;
    public static final int report_item_height = R.dimen.report_item_height;
    public static final int report_item_margin = R.dimen.report_item_margin;
    public static final int report_item_margin_left = R.dimen.report_item_margin_left;
    public static final int report_page_margin = R.dimen.report_page_margin;
    public static final int report_section_margin_top = R.dimen.report_section_margin_top;
    public static final int report_submit_height = R.dimen.report_submit_height;
    public static final int report_submit_margin = R.dimen.report_submit_margin;
    public static final int report_submit_text_size = R.dimen.report_submit_text_size;
    public static final int report_submit_width = R.dimen.report_submit_width;
    /**
     * These unprefixed entries are separate resources from the novel_-prefixed text sizes, so
     * editing one set leaves the other unchanged.
     */
    public static final int text_size_medium = R.dimen.text_size_medium;
    public static final int text_size_small = R.dimen.text_size_small;
    public static final int title_item_extra_height = R.dimen.title_item_extra_height;
}
