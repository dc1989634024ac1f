/*
 * Paints a fixed backdrop. The top band is split into a left strip, a center panel and a right
 * strip, divided by border-colored lines. The bottom band is split at splitX by a vertical border.
 * Two centered text lines go on top, plus a translucent overlay when a non-default skin is active.
 * All geometry is computed once in the constructor from the screen width and the height passed in,
 * not from the measured view size. onDraw reuses one Paint and one Rect for every shape.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.TextDrawUtils;
import com.tencent.mtt.browser.setting.skin.SkinManager;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;

public class NovelShelfBackground
  extends View
{
  private Paint paint;
  private Rect tmpRect;
  
  /**
   * Width of each side strip; the center panel gets what is left after both strips and both
   * borders.
   */
  private int sideWidth = 0;
  private int borderWidth;
  private int colorEdge;
  private int colorBorder;
  private int colorCenter;
  
  private int splitX;
  private int splitY;
  private String titleText;
  private String subtitleText;
  private int viewHeight = 0;
  private int viewWidth = 0;
  
  public NovelShelfBackground(Context context, int height, int centerColorId)
  {
    super(context);
    this.viewHeight = height;
    
    this.borderWidth = ResourceUtils.getDimensionPixelSize(DimenRes.novel_shelf_border_width);
    this.colorEdge = ResourceUtils.getColor(ColorRes.novel_shelf_edge);
    this.colorBorder = ResourceUtils.getColor(ColorRes.novel_shelf_border);
    this.colorCenter = ResourceUtils.getColor(centerColorId);
    this.tmpRect = new Rect();
    this.titleText = ResourceUtils.getString(StringRes.novel_shelf_title);
    this.subtitleText = ResourceUtils.getString(StringRes.novel_shelf_subtitle);
    this.paint = new Paint();
    
    this.viewWidth = DeviceUtils.getScreenWidth();
    // Integer math truncates. Example: screen 1080, border 2 gives sideWidth (1076*32)/100 = 344
    // and splitX 1078*50/100 = 539. With height 400, splitY is 398*79/100 = 314.
    this.sideWidth = ((this.viewWidth - this.borderWidth * 2) * 32 / 100);
    this.splitX = ((this.viewWidth - this.borderWidth) * 50 / 100);
    this.splitY = ((this.viewHeight - this.borderWidth) * 79 / 100);
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    
    this.tmpRect.set(0, 0, this.sideWidth, this.splitY + this.borderWidth);
    this.paint.setColor(this.colorEdge);
    // setAlpha must follow setColor, because setColor replaces the alpha with the color's own. 204
    // is 80% of 255, the opacity used for every edge area.
    this.paint.setAlpha(204);
    canvas.drawRect(this.tmpRect, this.paint);
    
    this.tmpRect.set(this.sideWidth, 0, this.sideWidth + this.borderWidth, this.splitY + this.borderWidth);
    this.paint.setColor(this.colorBorder);
    this.paint.setAlpha(255);
    canvas.drawRect(this.tmpRect, this.paint);
    
    // The center width is viewWidth - 2*sideWidth - 2*borderWidth. With the constructor example
    // that is 388, spanning 346 to 734. It stops at splitY because the horizontal border below is
    // drawn separately.
    this.tmpRect.set(this.sideWidth + this.borderWidth, 0, this.sideWidth + this.borderWidth + (this.viewWidth - this.sideWidth * 2 - this.borderWidth * 2), this.splitY);
    this.paint.setColor(this.colorCenter);
    this.paint.setAlpha(230);
    canvas.drawRect(this.tmpRect, this.paint);
    
    // Starts at viewWidth - sideWidth - borderWidth (734 in the example), so it ends exactly where
    // the right strip begins.
    this.tmpRect.set(this.viewWidth - this.sideWidth - this.borderWidth, 0, this.viewWidth - this.sideWidth, this.splitY + this.borderWidth);
    this.paint.setColor(this.colorBorder);
    this.paint.setAlpha(255);
    canvas.drawRect(this.tmpRect, this.paint);
    
    this.tmpRect.set(this.viewWidth - this.sideWidth, 0, this.viewWidth, this.splitY + this.borderWidth);
    this.paint.setColor(this.colorEdge);
    this.paint.setAlpha(204);
    canvas.drawRect(this.tmpRect, this.paint);
    
    this.tmpRect.set(0, this.splitY + this.borderWidth, this.splitX, this.viewHeight);
    this.paint.setColor(this.colorEdge);
    this.paint.setAlpha(204);
    canvas.drawRect(this.tmpRect, this.paint);
    
    // Runs from sideWidth to viewWidth - sideWidth, so it crosses the bottoms of both vertical
    // borders and closes the center panel.
    this.tmpRect.set(this.sideWidth, this.splitY, this.viewWidth - this.sideWidth, this.splitY + this.borderWidth);
    this.paint.setColor(this.colorBorder);
    this.paint.setAlpha(255);
    canvas.drawRect(this.tmpRect, this.paint);
    
    this.tmpRect.set(this.splitX, this.splitY + this.borderWidth, this.splitX + this.borderWidth, this.viewHeight);
    this.paint.setColor(this.colorBorder);
    this.paint.setAlpha(255);
    canvas.drawRect(this.tmpRect, this.paint);
    
    this.tmpRect.set(this.splitX + this.borderWidth, this.splitY + this.borderWidth, this.viewWidth, this.viewHeight);
    this.paint.setColor(this.colorEdge);
    this.paint.setAlpha(204);
    canvas.drawRect(this.tmpRect, this.paint);
    
    // Color, size and offsets are looked up from resources on each draw rather than cached like
    // the shape colors.
    this.paint.setColor(ResourceUtils.getColor(ColorRes.novel_shelf_text));
    this.paint.setAlpha(255);
    int textSize = ResourceUtils.getDimensionPixelSize(DimenRes.novel_shelf_text_size);
    this.paint.setTextSize(textSize);
    int textHeight = StringUtils.getStringHeight(textSize);
    int subtitleWidth = StringUtils.getStringWidth(this.subtitleText, textSize);
    int titleWidth = StringUtils.getStringWidth(this.titleText, textSize);
    float spacing = ResourceUtils.getDimension(DimenRes.novel_shelf_text_spacing);
    
    // texts are centered horizontally, clamped to the left edge when wider than the view
    int freeWidth = this.viewWidth - subtitleWidth;
    // The subtitle is drawn above the vertical middle, shifted up by its own height plus the
    // offset; the title goes below the middle by the same offset. Example: a 1200 px subtitle on a
    // 1080 px view gives freeWidth -120, so x is clamped to 0.
    TextDrawUtils.drawText(canvas, this.paint, freeWidth / 2 > 0 ? freeWidth / 2 : 0.0F, this.viewHeight / 2 - textHeight - ResourceUtils.getDimensionPixelSize(DimenRes.novel_shelf_text_offset), spacing, this.subtitleText);
    
    freeWidth = this.viewWidth - titleWidth;
    TextDrawUtils.drawText(canvas, this.paint, freeWidth / 2 > 0 ? freeWidth / 2 : 0.0F, this.viewHeight / 2 + ResourceUtils.getDimensionPixelSize(DimenRes.novel_shelf_text_offset), spacing, this.titleText);
    // The overlay (alpha 122, about 48%) is drawn last, so it dims the text as well as the shapes.
    if (!SkinManager.getInstance().isDefaultSkin())
    {
      this.tmpRect.set(0, 0, this.viewWidth, this.viewHeight);
      this.paint.setColor(this.colorEdge);
      this.paint.setAlpha(122);
      canvas.drawRect(this.tmpRect, this.paint);
    }
  }
}
