/*
 * Fills a StyleConfig with novel-specific margin, text sizes, line height, colors and a tinted
 * background bitmap, all read from resources in the constructor. reloadResources refreshes only
 * the color-dependent fields: text, background, highlight, pressed, normal and the two icon ids.
 * The margin, text sizes, line height, colorBase and colorAccent keep their constructor values.
 */
package com.tencent.mtt.external.novel.base.page;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.style.StyleConfig;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.uifw2.base.ui.image.ImageUtil;

public class NovelThemeRes extends StyleConfig
{
  private static final StyleConfig defaultConfig = new StyleConfig();
  
  public NovelThemeRes()
  {
    this.marginSize = ResourceUtils.getDimensionPixelSize(DimenRes.novel_theme_margin);
    this.textSizeLarge = ResourceUtils.getDimensionFloat(DimenRes.novel_text_size_large);
    this.textSizeSmall = ResourceUtils.getDimensionFloat(DimenRes.novel_text_size_small);
    this.textSizeMedium = ResourceUtils.getDimensionFloat(DimenRes.novel_text_size_medium);
    this.colorBase = ResourceUtils.getColor(ColorRes.novel_theme_base);
    this.colorAccent = ResourceUtils.getColor(ColorRes.novel_theme_accent);
    this.colorText = ResourceUtils.getColor(ColorRes.novel_theme_text);
    // The background is the novel background bitmap tinted with the novel_theme_background color;
    // it is rebuilt as a new bitmap on each reload.
    this.background = ImageUtil.tintBitmap(ResourceUtils.getBitmap(DrawableRes.novel_theme_background), ResourceUtils.getColor(ColorRes.novel_theme_background));
    this.colorHighlight = ResourceUtils.getColor(ColorRes.novel_theme_highlight);
    this.colorPressed = ResourceUtils.getColor(ColorRes.novel_theme_pressed);
    this.colorNormal = ResourceUtils.getColor(ColorRes.novel_theme_normal);
    this.lineHeight = ResourceUtils.getDimensionFloat(DimenRes.novel_line_height);
    // The icon fields hold color resource ids rather than resolved colors, unlike the color fields
    // above.
    this.iconNormalId = ColorRes.novel_theme_icon_normal;
    this.iconPressedId = ColorRes.novel_theme_icon_pressed;
  }
  
  @Override
  public void reloadResources()
  {
    this.colorText = ResourceUtils.getColor(ColorRes.novel_theme_text);
    // Re-tinting here picks up whatever novel_theme_background resolves to at reload time.
    this.background = ImageUtil.tintBitmap(ResourceUtils.getBitmap(DrawableRes.novel_theme_background), ResourceUtils.getColor(ColorRes.novel_theme_background));
    this.colorHighlight = ResourceUtils.getColor(ColorRes.novel_theme_highlight);
    this.colorPressed = ResourceUtils.getColor(ColorRes.novel_theme_pressed);
    this.colorNormal = ResourceUtils.getColor(ColorRes.novel_theme_normal);
    this.iconNormalId = ColorRes.novel_theme_icon_normal;
    this.iconPressedId = ColorRes.novel_theme_icon_pressed;
    this.colorText = ResourceUtils.getColor(ColorRes.novel_theme_text);
  }
}
