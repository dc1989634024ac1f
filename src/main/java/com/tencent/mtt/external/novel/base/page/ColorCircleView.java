/*
 * Draws a filled circle in a skin-dependent colour, with a thin ring over its edge when selected.
 * setColor takes a colour resource id and resolves it at once. switchSkin resolves the same id
 * again so the fill follows the current skin. setSelected records the flag that onDraw reads.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;

public class ColorCircleView extends QBSkinView {
	Paint paint = null;
	int color = 0;
	int fillColor = 0;
	RectF rectF = null;
	Rect bounds = null;
	boolean selected = false;

	public ColorCircleView(Context context) {
		super(context);
		paint = new Paint();

		rectF = new RectF();
		bounds = new Rect();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		
	}

	public void setColor(int color) {
		this.color = color;
		// The id is resolved here rather than in onDraw, so after a skin change fillColor stays
		// stale until switchSkin runs.
		fillColor = ResourceUtils.getColor(this.color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		paint.setStrokeWidth(cx - 5 * 2);
		// The radius is half the width minus 10 pixels. For example, a 60-pixel-wide view gives cx
		// 30 and radius 20.
		canvas.drawCircle(cx, cy, cx - 5 * 2, paint);
		// The style goes back to STROKE so the selection ring below draws as an outline and does
		// not cover the fill.
		paint.setStyle(Paint.Style.STROKE);
		
		if (selected) {
			// Ring around the circle marks the selected color
			paint.setColor(ResourceUtils.getColor(ColorRes.novel_accent_alt));
			paint.setStrokeWidth(3);
			canvas.drawCircle(cx, cy, cx - 5 * 2, paint);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// onDraw reads this field rather than isSelected().
		this.selected = selected;
		super.setSelected(selected);
	}
	
	@Override
	public void switchSkin() {
		super.switchSkin();
		fillColor = ResourceUtils.getColor(this.color);
		postInvalidate();
	}
}
