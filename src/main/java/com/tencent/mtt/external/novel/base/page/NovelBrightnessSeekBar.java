/*
 * A horizontal slider that sets the screen brightness on a 0–255 scale. After layout,
 * setBrightnessPosition places the node from the saved brightness. handleTouch moves the node by
 * moveDeltaX while a drag that began on the node is active, and converts the new position back to
 * a brightness. It applies that value to the window of the activity FunctionWindowManager returns,
 * saves it in novelContext.settings and reports it to observers. lastBrightness holds the last
 * applied value, so that small moves during a drag can be skipped.
 */
package com.tencent.mtt.external.novel.base.page;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.SystemUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;

public class NovelBrightnessSeekBar extends NovelSeekBarBase {

	/**
	 * The constructor replaces this starting value with the saved brightness.
	 */
	private int lastBrightness = 123;

	public NovelBrightnessSeekBar(Context context, NovelContext novelContext) {
		super(context, novelContext, true);
		isProgressMode = false;
		lastBrightness = novelContext.settings.getBrightness();

	}

	public void setBrightnessPosition (int value){
		LogUtils.t("NovelContentLightProgressBar", "updateNodLoca(value=" + value + ")");
		// Values up to 40 are drawn as 0 and put the node at the left end. For example, 30 draws
		// at the minimum, while 41 draws just right of it.
		if (value <= 40) {
			value = 0;
		}

		if (value <= 0) {
			nodePositionX = sidePadding - nodeWidth / 2;
		} else if (value >= 255) {
			nodePositionX = this.getWidth() - sidePadding - nodeWidth / 2;
		} else
			nodePositionX = (this.getWidth() - sidePadding * 2) * value / 255 + sidePadding - nodeWidth / 2;
		updateNodeBounds();
		nodeCenterX = nodePositionX + nodeWidth / 2;
		invalidate();
	}
	
	@Override
	public void handleTouch(int x, int y, int action) {
		if (action == MotionEvent.ACTION_CANCEL) {
			isDragging = false;
		} else if (action == MotionEvent.ACTION_DOWN) {
			if (!isDragging) {
				// The hit area runs from half a touchWidth left of nodePositionX to one and a half
				// touchWidths right of it. A press elsewhere on the bar does not start a drag.
				boolean processX = (nodePositionX - touchWidth / 2 < x && x < nodePositionX + touchWidth * 3 / 2);
				boolean processY = (y > 0 && y < this.getHeight());
				if (processX && processY) {
					isDragging = true;

                    // The statistics key depends on whether novelContext.appType is 0.
                    StatManager.getInstance().userAction(novelContext.appType == 0 ? "AKH49" : "AKP59");
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			if (isDragging) {
				// Any drag marks the brightness as user-customized in the settings.
				if (!novelContext.settings.isBrightnessCustomized()) {
					novelContext.settings.setBrightnessCustomized(true);
				}

				//更新滑动条位置
				if (nodePositionX + moveDeltaX > this.getWidth() - sidePadding - nodeWidth / 2) {
					nodePositionX = this.getWidth() - sidePadding - nodeWidth / 2;
				} else if (nodePositionX + moveDeltaX < sidePadding - nodeWidth / 2) {
					nodePositionX = sidePadding - nodeWidth / 2;
				} else {
					nodePositionX += moveDeltaX;
				}
				updateNodeBounds();
				nodeCenterX = nodePositionX + nodeWidth / 2;
				invalidate();

				//设置屏幕亮度
				int brightness = (int) (nodePositionX - (sidePadding - nodeWidth / 2)) * 255 / (this.getWidth() - sidePadding * 2);
				
				Activity activity = FunctionWindowManager.getInstance().getActivity(125);
				// While dragging, brightness is only applied and saved when it moves more than 20
				// from the last applied value; the value where the finger lifts is always applied.
				// Observers still receive every value.
				if (activity != null && (action == MotionEvent.ACTION_UP || Math.abs(brightness - lastBrightness) > 20)) {
					LogUtils.t("NovelContentLightProgressBar", "滑竿修改亮度为" + brightness);
					lastBrightness = brightness;
					SystemUtils.setWindowBrightness(activity.getWindow(), brightness);
					novelContext.settings.setBrightness(brightness);
				}
				for (NovelSeekBar.Observer ob: observers){
					ob.onValueChanged(brightness, action, 1);
				}
				// The drag ends only after the UP position has been applied and reported.
				if (action == MotionEvent.ACTION_UP) {
					isDragging = false;
				}
			}

		}

	}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The node position depends on getWidth(), so it is recomputed from the saved brightness
        // after every layout.
        setBrightnessPosition(novelContext.settings.getBrightness());
    }

}
