/*
 * Gives the novel module's drawable resource ids as constants, each equal to the R.drawable entry
 * with the same name. A caller resolves the id into a Drawable. The field names must match the
 * R.drawable entries exactly.
 */
package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/**
 * Drawable resource ids of the novel module, by the names its code uses.
 */
public final class DrawableRes {
    public static final int novelGroupBg = R.drawable.novelGroupBg;
    public static final int novelTitleBackIcon = R.drawable.novelTitleBackIcon;
    public static final int novel_annotation_arrow = R.drawable.novel_annotation_arrow;
    public static final int novel_annotation_bg = R.drawable.novel_annotation_bg;
    public static final int novel_battery = R.drawable.novel_battery;
    /**
     * The mode4 and mode5 textures are two separate drawables, not one drawable with variants.
     */
    public static final int novel_bg_mode4_texture = R.drawable.novel_bg_mode4_texture;
    public static final int novel_bg_mode5_texture = R.drawable.novel_bg_mode5_texture;
    /**
     * The normal and pressed button backgrounds are separate drawables, so a pressed state has to
     * be combined from the pair by the code that uses them.
     */
    public static final int novel_bottom_bar_button_bg = R.drawable.novel_bottom_bar_button_bg;
    public static final int novel_bottom_bar_button_bg_pressed = R.drawable.novel_bottom_bar_button_bg_pressed;
    public static final int novel_bottom_bar_icon = R.drawable.novel_bottom_bar_icon;
    public static final int novel_bottom_bar_icon_selected = R.drawable.novel_bottom_bar_icon_selected;
    public static final int novel_bottom_bar_icon_unselected = R.drawable.novel_bottom_bar_icon_unselected;
    public static final int novel_bottom_bar_item_bg = R.drawable.novel_bottom_bar_item_bg;
    /**
     * A separate fallback drawable sits next to the image icon. Both ids must exist for either one
     * to be usable.
     */
    public static final int novel_image_icon = R.drawable.novel_image_icon;
    public static final int novel_image_icon_fallback = R.drawable.novel_image_icon_fallback;
    public static final int novel_mode_icon = R.drawable.novel_mode_icon;
    /**
     * Day and night are separate drawables, here and in the tool button backgrounds. Switching the
     * theme means switching the id.
     */
    public static final int novel_select_bar_day = R.drawable.novel_select_bar_day;
    public static final int novel_select_bar_night = R.drawable.novel_select_bar_night;
    public static final int novel_theme_background = R.drawable.novel_theme_background;
    public static final int novel_tool_button_bg_day = R.drawable.novel_tool_button_bg_day;
    public static final int novel_tool_button_bg_night = R.drawable.novel_tool_button_bg_night;
    /**
     * The tool button image comes in four drawables: normal and alt, each with a pressed form.
     */
    public static final int novel_tool_button_image = R.drawable.novel_tool_button_image;
    public static final int novel_tool_button_image_alt = R.drawable.novel_tool_button_image_alt;
    public static final int novel_tool_button_image_alt_pressed = R.drawable.novel_tool_button_image_alt_pressed;
    public static final int novel_tool_button_image_pressed = R.drawable.novel_tool_button_image_pressed;
    /**
     * The report page drawables keep the report_ prefix, matching the report entries in the other
     * resource classes.
     */
    public static final int report_option_checked = R.drawable.report_option_checked;
    public static final int report_submit_bg = R.drawable.report_submit_bg;
    public static final int report_submit_bg_pressed = R.drawable.report_submit_bg_pressed;
    public static final int title_back = R.drawable.title_back;
}
