/*
 * Drives a vertical progress node for auto-reading. handlePointerAction switches between a hidden
 * mode (10) and a drawn mode (11), and while drawn, updatePosition moves the node by a 0..1
 * percent. When trackingEnabled, onTouchAction lets the user drag the node along the clamped track
 * and reports getProgress to every listener.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;

public class NovelAutoReadTimeLine extends NovelTimeLineBase {
 
    // 10: 不绘制时间轴, 11: 绘制时间轴
    private int mode = 10; 

	public float startPosition = 0.0f;
	public boolean trackingEnabled= false;
	
    public NovelAutoReadTimeLine(Context context, NovelContext novelContext) {
        super(context, novelContext);        
        resetPosition();        
        setEnabled(false);
    }

    void resetPosition(){
    	// Puts the node's centre on the track start, trackPadding from the top.
    	startPosition = trackPadding - nodeSize/2;
    }
   
    public void updatePosition(float percent, int delayMs){
    	
    	// percent 0 gives startPosition and 1 gives getHeight() - trackPadding - nodeSize/2, the
    	// same end the drag clamp uses.
    	nodePosition = startPosition + (getHeight() - 2f * trackPadding) * percent;
    	onNodePositionChanged();
    	
    	// Logs only when delayMs is 0 or a multiple of 50, so frequent updates do not flood the
    	// log.
    	if (delayMs == 0 || (delayMs % 50 == 0)) {
    		LogUtils.t("NovelAutoReadTimeLine", "updateNodLoca:" + this.startPosition + "," + this.nodePosition);   			
    	}
    	
    	nodeCenter = nodePosition + nodeImageSize/2;
    	this.invalidate();
    }
     
    public void handlePointerAction(int action, float percent, int delayMs){
    	if (delayMs == 0 || (delayMs % 50 == 0)) {
    		LogUtils.t("NovelAutoReadTimeLine", "handlePointerAction action:" + action + "," + percent);   			
    	}
    	
		// 3 turns drawing on, 1 moves the node only while drawing is on, 2 turns drawing off and
		// returns the node to the start; other actions are ignored.
		switch (action) {
			case 1:{		
				if (mode == 11) {
					updatePosition(percent, delayMs);
				}
				break;
			}
			case 2:{				
				mode = 10;
				this.reset();				
				resetPosition();				
				postInvalidate();
				break;
			}			
			case 3:{							
				mode = 11;
				break;
			}
 
		}
    }
	@Override
	public void onTouchAction(int x, int y, int action) {
		if(trackingEnabled == false)
			return;		
		
		if(action == MotionEvent.ACTION_DOWN)
		{
			if(!dragging)
			{
				boolean xIn = x > 0 && x < getWidth();
				// The grab band runs from half a touchSize above nodePosition to 1.5 touchSize
				// below it.
				boolean yIn = (nodePosition - touchSize / 2) < y && y < (nodePosition + 3 * touchSize / 2);
				if(xIn && yIn)
					dragging = true;
				
				if(dragging)
				{
					for(NovelTimeLine.Listener listener: listeners)
					{
						listener.onProgressChanged(getProgress(), action, 2);
					}						
				}
			}
		}
		else if(action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
		{
			if(dragging == true)
			{		
				// Adds distance, clamped to the same start and end positions as updatePosition.
				if(nodePosition + distance > getHeight() - trackPadding - nodeSize/2)
				{
					nodePosition = getHeight() - trackPadding - nodeSize/2;
				}
				else if(nodePosition + distance < trackPadding - nodeSize/2)
				{
					nodePosition = trackPadding - nodeSize/2;
				}
				else
					nodePosition += distance;
				
				LogUtils.t("NovelAutoReadTimeLine", "mNodePostionX:" + nodePosition);
				LogUtils.t("NovelAutoReadTimeLine", "mDistance:" + distance);
				
				nodeCenter = nodePosition + nodeSize/2;
				invalidate();
				
				// On UP, dragging ends before listeners are told, so they still get the final
				// position; CANCEL ends a drag with no notification.
				if(action == MotionEvent.ACTION_UP)
					dragging = false;
				
				for(NovelTimeLine.Listener listener: listeners)
				{
					listener.onProgressChanged(getProgress(), action, 2);
				}		
			}
		}
		else if(action == MotionEvent.ACTION_CANCEL)
			dragging = false;
	}
	
	public float getProgress()
	{
		int len = getHeight() - 2 * trackPadding;

		// Measured from startPosition, so the node at the start gives 0 and at the end 1. If the
		// height is not larger than 2*trackPadding, len is zero or negative and the float division
		// gives an infinite, NaN or negative value.
		return (nodePosition - startPosition) / len;
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// In hidden mode nothing is drawn, children included.
		if(mode == 11)
			super.dispatchDraw(canvas);
	}

}
