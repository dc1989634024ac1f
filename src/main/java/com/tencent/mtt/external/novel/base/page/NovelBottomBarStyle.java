/*
 * A single static factory picks the bottom bar colour resources for the current skin's night mode
 * and decides whether the main label shows. The result is a snapshot and does not follow later
 * skin changes.
 */
package com.tencent.mtt.external.novel.base.page;

import com.tencent.mtt.browser.setting.skin.SkinManager;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.res.ColorRes;

/**
 * Look of the bottom bar buttons in the day or night skin. The main label shows only on the shelf of
 * the novel's own source (cp id 0).
 */
public class NovelBottomBarStyle {
    /**
     * Colour ids: [0] pressed button background, [1] text and icon, [2] pressed text and icon.
     */
    public int[] colors;
    public boolean mainVisible;

    public static NovelBottomBarStyle create(NovelContext novelContext, int shelfCpId) {
        NovelBottomBarStyle style = new NovelBottomBarStyle();
        // Only the text and icon colours differ between the modes; the pressed background id is
        // the same in both.
        if (SkinManager.getInstance().isNightMode()) {
            style.colors = new int[] { ColorRes.novel_bottom_bar_item_bg_pressed, ColorRes.novel_night_button,
                    ColorRes.novel_night_button_pressed };
        } else {
            style.colors = new int[] { ColorRes.novel_bottom_bar_item_bg_pressed, ColorRes.novel_day_button,
                    ColorRes.novel_day_button_pressed };
        }
        // For example, shelfCpId 0 shows the main label, and any other value, such as 5, hides it.
        style.mainVisible = shelfCpId == 0;
        return style;
    }
}
