/*
 * A tool button whose refreshStyle first clears all images and lets ToolButton apply its default
 * styling. It then overrides images, text colors and, for state 11, the background, based on the
 * state last passed to setState. Only states 7, 8 and 11 are handled; any other state keeps the
 * parent's styling with no image.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.uifw2.base.ui.widget.ToolButton;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetConstants;

/**
 * Tool button whose images, text colors and background follow the value given to setState and
 * novelContext.appType. App type 0 uses the day resources and app type 1 the night ones.
 */
public class NovelToolButton
  extends ToolButton
{
  /**
   * Starts at -1, which matches no case, so refreshStyle applies only the parent styling until
   * setState is called.
   */
  int state = -1;
  private NovelContext novelContext;
  
  public NovelToolButton(Context context, NovelContext novelContext)
  {
    super(context);
    this.novelContext = novelContext;
    setTextSize(ResourceUtils.getDimensionFloat(DimenRes.novel_tool_button_text_size));
  }
  
  @Override
  public void refreshStyle()
  {
    // Clearing first, with alpha 128, means a state that sets no image does not keep the previous
    // state's image. This covers unhandled states, and states 7 and 11 when appType is neither 0
    // nor 1.
    setImageIds(WidgetConstants.NONE, WidgetConstants.NONE, WidgetConstants.NONE, WidgetConstants.NONE, WidgetConstants.NONE, 128);
    
    super.refreshStyle();
    switch (this.state)
    {
    case 7: 
      // An appType other than 0 or 1 leaves state 7 without images or text colors.
      if (this.novelContext.appType == 0)
      {
        setImageIds(DrawableRes.novel_tool_button_image, WidgetConstants.NONE, DrawableRes.novel_tool_button_image_pressed, WidgetConstants.NONE, DrawableRes.novel_tool_button_image, 255);
        setTextColorIds(ColorRes.novel_day_button, ColorRes.novel_day_button_pressed, ColorRes.novel_day_button, 255);
      }
      else if (this.novelContext.appType == 1)
      {
        setImageIds(DrawableRes.novel_tool_button_image, ColorRes.novel_night_button, DrawableRes.novel_tool_button_image_pressed, ColorRes.novel_night_button, DrawableRes.novel_tool_button_image, 255);
        setTextColorIds(ColorRes.novel_night_button, ColorRes.novel_night_button_pressed, ColorRes.novel_night_button, 255);
      }
      break;
    case 8: 
      // State 8 ignores appType and always uses the alternate image with normal, pressed and
      // disabled text colors.
      setImageIds(DrawableRes.novel_tool_button_image_alt, WidgetConstants.NONE, DrawableRes.novel_tool_button_image_alt_pressed, WidgetConstants.NONE, DrawableRes.novel_tool_button_image_alt, 255);
      setTextColorIds(ColorRes.novel_tool_button_text, ColorRes.novel_tool_button_text_pressed, ColorRes.novel_tool_button_text_disabled, 255);
      break;
    case 11: 
      if (this.novelContext.appType == 0)
      {
        setImageIds(DrawableRes.novel_tool_button_image, WidgetConstants.NONE, DrawableRes.novel_tool_button_image_pressed, WidgetConstants.NONE, DrawableRes.novel_tool_button_image, 255);
        setTextColorIds(ColorRes.novel_day_button, ColorRes.novel_day_button_pressed, ColorRes.novel_day_button, 255);
        setBackgroundId(DrawableRes.novel_tool_button_bg_day);
      }
      else if (this.novelContext.appType == 1)
      {
        // Night mode sets one tinted image through setImageId, where the day branch sets the full
        // normal and pressed set.
        setImageId(DrawableRes.novel_tool_button_image, ColorRes.novel_night_button);
        setTextColorIds(ColorRes.novel_night_button, ColorRes.novel_night_button_pressed, ColorRes.novel_night_button, 255);
        setBackgroundId(DrawableRes.novel_tool_button_bg_night);
      }
      break;
    }
    // Applied on every refresh, whatever the state, so it overrides any padding set by the
    // parent's refreshStyle.
    setPadding(3, 3, 3, 3);
  }
  
  @Override
  public void setState(int state)
  {
    // Stored before delegating, so refreshStyle reads the new value whenever it runs after this
    // point.
    this.state = state;
    super.setState(state);
  }
}
