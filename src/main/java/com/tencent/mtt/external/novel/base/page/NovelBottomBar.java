/*
 * Builds a bottom bar from two full-size children stacked in a frame and anchored to the bottom: a
 * hint text and a horizontal row holding an icon label, a main icon button and a secondary text
 * button. Only one of the two is shown at a time, and showHint switches between them. The three
 * clickable views share one click listener. Their button colors come from a NovelBottomBarStyle
 * built from the novel context and the reader's shelf cp id. updateIcon rebuilds that style on
 * every call, so the icon tint follows the current cp id.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.uifw2.base.ui.widget.IconButton;
import com.tencent.mtt.uifw2.base.ui.widget.IconTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

public class NovelBottomBar
  extends QBFrameLayout
{
  /**
   * Gets its image only in updateIcon; the shown code sets no image before that call.
   */
  private IconButton mainButton;
  private NovelContext novelContext;
  private QBLinearLayout buttonRow;
  private TextItemView hintView;
  private TextItemView secondaryButton;
  /**
   * Read on each style lookup through getShelfCpId, in initViews and again in updateIcon.
   */
  private NovelPageBase reader;
  
  public NovelBottomBar(Context context, View.OnClickListener listener, NovelPageBase reader, NovelContext novelContext)
  {
    super(context);
    this.reader = reader;
    this.novelContext = novelContext;
    initViews(listener);
  }
  
  private void initViews(View.OnClickListener listener)
  {
    // colors[0] tints the pressed background of both buttons, while colors[1] and colors[2] color
    // the secondary button's text and, in updateIcon, the main button's icon.
    NovelBottomBarStyle style = NovelBottomBarStyle.create(this.novelContext, this.reader.getShelfCpId());
    
    this.hintView = new TextItemView(getContext());
    this.hintView.setTextColorId(ColorRes.novel_bottom_bar_text);
    this.hintView.setGravity(17);
    this.hintView.setTextSize(ResourceUtils.getDimensionFloat(DimenRes.novel_bottom_bar_text_size));
    this.hintView.setText(ResourceUtils.getString(StringRes.novel_bottom_bar_hint));
    this.hintView.setFocusable(false);
    this.hintView.setClickable(false);
    // Starts as View.GONE (8), so the bar opens with the button row showing until showHint(true)
    // is called.
    this.hintView.setVisibility(8);
    // MATCH_PARENT (-1) in both directions with Gravity.BOTTOM (80), so the hint and the row cover
    // the same area.
    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1, 80);
    addView(this.hintView, frameParams);
    
    this.buttonRow = new QBLinearLayout(getContext());
    // LinearLayout.HORIZONTAL (0): children go left to right as label, main button, secondary
    // button, then the optional placeholder.
    this.buttonRow.setOrientation(0);
    frameParams = new FrameLayout.LayoutParams(-1, -1, 80);
    addView(this.buttonRow, frameParams);
    
    IconTextView labelView = new IconTextView(getContext());
    labelView.imageView.mQBImageViewResourceManager.skinEnabled = false;
    labelView.setImageIds(DrawableRes.novel_bottom_bar_icon, 0, 0, ColorRes.novel_bottom_bar_icon);
    labelView.setBackgroundIds(DrawableRes.novel_bottom_bar_item_bg, ColorRes.novel_bottom_bar_item_bg, DrawableRes.novel_bottom_bar_button_bg_pressed, ColorRes.novel_bottom_bar_item_bg_pressed);
    labelView.setTextColorIds(ColorRes.novel_bottom_bar_text, ColorRes.novel_bottom_bar_text_pressed);
    labelView.setText(ResourceUtils.getString(StringRes.novel_bottom_bar_label));
    // All three clickable views get the same listener, so their ids (108, 105, 101) are the only
    // way to tell them apart in a click.
    labelView.setId(108);
    labelView.setSpacing(ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_icon_spacing));
    labelView.setTextSize(ResourceUtils.getDimensionFloat(DimenRes.novel_bottom_bar_text_size));
    // Gravity.LEFT | Gravity.CENTER_VERTICAL (19), so the icon and text sit at the left of the
    // label.
    labelView.setGravity(19);
    labelView.setOnClickListener(listener);
    labelView.setFocusable(true);
    // Weight 1.0 lets the label absorb the width left over by the two fixed-width buttons and
    // their margins.
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_item_height), 1.0F);
    labelParams.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_edge_margin);
    labelParams.gravity = 80;
    this.buttonRow.addView(labelView, labelParams);
    
    ViewGroup.LayoutParams imageParams = labelView.imageView.getLayoutParams();
    // The icon margin is applied only when the image's layout params support margins.
    // updateViewLayout is needed because editing the params object alone does not request a new
    // layout.
    if ((imageParams instanceof ViewGroup.MarginLayoutParams))
    {
      ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)imageParams;
      marginParams.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_icon_margin);
      labelView.updateViewLayout(labelView.imageView, imageParams);
    }
    this.mainButton = new IconButton(getContext());
    this.mainButton.setId(105);
    this.mainButton.setBackgroundNormalPressIntIds(DrawableRes.novel_bottom_bar_button_bg, 0, DrawableRes.novel_bottom_bar_button_bg_pressed, style.colors[0]);
    this.mainButton.setClickable(true);
    this.mainButton.setOnClickListener(listener);
    this.mainButton.setFocusable(true);
    // Weight 0 keeps both buttons at their fixed dimension sizes, whatever the row width.
    LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_button_width), ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_button_height), 0.0F);
    mainParams.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_button_margin);
    mainParams.gravity = 80;
    this.buttonRow.addView(this.mainButton, mainParams);
    
    this.secondaryButton = new TextItemView(getContext());
    this.secondaryButton.setId(101);
    this.secondaryButton.setTextColorIds(style.colors[1], style.colors[2], 0, 80);
    this.secondaryButton.setBackgroundIds(DrawableRes.novel_bottom_bar_button_bg, 0, DrawableRes.novel_bottom_bar_button_bg_pressed, style.colors[0]);
    this.secondaryButton.setOnClickListener(listener);
    this.secondaryButton.setText(ResourceUtils.getString(StringRes.novel_bottom_bar_secondary));
    this.secondaryButton.setTextSize(ResourceUtils.getDimensionFloat(DimenRes.novel_bottom_bar_text_size));
    this.secondaryButton.setGravity(17);
    this.secondaryButton.setFocusable(true);
    
    LinearLayout.LayoutParams secondaryParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_button_width), ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_button_height), 0.0F);
    secondaryParams.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_button_margin);
    // The right edge margin mirrors the label's left edge margin, so the row has equal padding on
    // both sides.
    secondaryParams.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_edge_margin);
    secondaryParams.gravity = 80;
    this.buttonRow.addView(this.secondaryButton, secondaryParams);
    
    // View.INVISIBLE (4) hides the label but keeps its space. The added placeholder, also weighted
    // 1.0, splits the spare width with it, so the buttons are pushed away from the right edge
    // instead of sitting next to it.
    if (!style.mainVisible)
    {
      labelView.setVisibility(4);
      View placeholder = new View(getContext());
      placeholder.setVisibility(4);
      LinearLayout.LayoutParams placeholderParams = new LinearLayout.LayoutParams(-1, ResourceUtils.getDimensionPixelSize(DimenRes.novel_bottom_bar_item_height), 1.0F);
      this.buttonRow.addView(placeholder, placeholderParams);
    }
  }
  
  public void updateIcon(int state)
  {
    int iconId;
    // Only state 1 selects the selected icon; any other value, including 0 or a negative one,
    // gives the unselected icon.
    if (state == 1) {
      iconId = DrawableRes.novel_bottom_bar_icon_selected;
    } else {
      iconId = DrawableRes.novel_bottom_bar_icon_unselected;
    }
    NovelBottomBarStyle style = NovelBottomBarStyle.create(this.novelContext, this.reader.getShelfCpId());
    this.mainButton.setImageNormalPressIntIds(iconId, style.colors[1], 0, style.colors[2]);
  }
  
  public void showHint(boolean show)
  {
    // GONE rather than INVISIBLE, so the hidden child takes no space. Exactly one of the two is
    // visible after each call.
    this.buttonRow.setVisibility(show ? 8 : 0);
    this.hintView.setVisibility(show ? 0 : 8);
  }
  
  public void setSecondaryEnabled(boolean enabled)
  {
    // Both flags are cleared so the button neither takes clicks nor keeps showing its enabled
    // look.
    this.secondaryButton.setClickable(enabled);
    this.secondaryButton.setEnabled(enabled);
  }
}
