/*
 * A slider over a book's chapters that shows the chapter under the node in a separate tip view.
 * setProgress and onLayout clamp progress to 1..chapterCount and place the node from it.
 * handleTouch moves the node while a drag that began on it is active, turns the position back into
 * a chapter number, shows the tip and reports the rounded value to observers. A main-looper
 * handler hides the tip with message 0, posted 3 seconds after the latest showTip. Each showTip
 * cancels the message still pending.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.anim.view.QBViewAnimator;
import com.tencent.mtt.uifw2.base.ui.anim.view.QBViewHelper;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

import java.util.ArrayList;

/**
 * 进度条滑动控件
 *
 */
public class NovelProgressBar extends NovelSeekBarBase {
	TextItemView tipView;
	private float progress = 0;
	private int chapterCount = 0;
	private ArrayList<ChapterInfo> chapters;
	private NovelBookInfo book;

	/**
	 * Bound to the main looper so that hideTip, which animates the tip view, runs on the UI
	 * thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideTip();
				break;

			default:
				break;
			}
		}

	};

	public NovelProgressBar(Context context, NovelContext novelContext,
			NovelBookInfo book, ArrayList<ChapterInfo> chapters, TextItemView tip,
			boolean enabled) {
		super(context, novelContext, enabled);
		this.setEnabled(enabled);
		this.setFocusable(true);
		this.book = book;
		isProgressMode = true;
		this.chapters = chapters;
		LogUtils
				.t("NovelContentProgressBar", "NovelContentProgressBar:" + this.chapters.size());
		tipView = tip;
	}

	private void showTip() {
		// The rounded progress is the 1-based chapter number, so 3.6 shows chapter 4.
		int num = Math.round(progress);
		if (num < 1)
			num = 1;
		// Chapter names are used only when the list size equals the chapterCount last given to
		// setProgress. Otherwise the tip shows a formatted chapter number.
		if (this.chapters != null && num <= this.chapters.size()
				&& this.chapters.size() == chapterCount){
			if (this.chapters != null && num <= this.chapters.size() && num >=0)
				tipView.setText(this.chapters.get(num - 1).serialName);
		} else {
			tipView.setText( ResourceUtils.formatString(StringRes.novel_progress_chapter_format, new Object[]{num}));
		}
		// hideTip leaves the view INVISIBLE and unclickable, so both are restored here before it
		// can show again.
		if (tipView.getVisibility() != View.VISIBLE) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setClickable(true);
		}
		tipView.requestLayout();
		tipView.invalidate();
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 3000L);
	}

    private void clampProgress(){
        // The order matters: chapterCount is raised to at least 1 before it caps progress. With
        // total 0, progress becomes 1 rather than 0.
        progress = progress < 1 ? 1 : progress;
        chapterCount = chapterCount < 1 ? 1 : chapterCount;
        progress = progress > chapterCount ? chapterCount : progress;
    }
    private void updateNodePosition(){
        final int totalFullLength = getWidth() - sidePadding * 2;
        // Progress 1 is pinned to the left end; any other value sits in proportion to progress /
        // chapterCount. For example, a 200-pixel track with chapterCount 10 puts progress 5 at 100
        // past the left padding and progress 10 at the right end.
        if (progress == 1) {
            nodePositionX = sidePadding - nodeWidth / 2;
        } else {
            nodePositionX = (float) totalFullLength * progress / chapterCount + sidePadding
                    - nodeWidth / 2;
        }
        updateNodeBounds();
        nodeCenterX = nodePositionX + nodeWidth / 2;
    }

	public void hideTip() {
		if (tipView.getVisibility() == View.VISIBLE){
			QBViewAnimator
					.animate(
							tipView)
					.alpha(0)
					.setDuration(100L)
					.withEndAction(
							new Runnable() {
								@Override
								public void run() {
									tipView.setVisibility(View.INVISIBLE);
                                    tipView.setClickable(false);
                                    QBViewHelper.setAlpha(tipView, 1);
								}
							}).start();
        }
	}

	@Override
	public void handleTouch(int x, int y, int action) {
		if (action == MotionEvent.ACTION_DOWN) {
			String[] actions={"H32","AKP15"};
			// novelContext.appType is used as an index, so only 0 and 1 are valid here.
			StatManager.getInstance().userAction(actions[novelContext.appType]);
		}
		if (action == MotionEvent.ACTION_DOWN) {
			if (!isDragging) {
				boolean processX = (nodePositionX - touchWidth / 2 < x && x < nodePositionX + touchWidth * 3 / 2);
				boolean processY = (y > 0 && y < this.getHeight());
				if (processX && processY) {
					isDragging = true;
					
				}
				// On DOWN, observers are told here and again by the loop at the end of the method,
				// whether or not the press hit the node.
				for (NovelSeekBar.Observer ob: observers){
					ob.onValueChanged(Math.round(progress), action, 0);
				}
			}

		} else if (action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			if (isDragging) {
				if (nodePositionX + moveDeltaX > this.getWidth() - sidePadding - nodeWidth / 2) {
					nodePositionX = this.getWidth() - sidePadding - nodeWidth / 2;
				} else if (nodePositionX + moveDeltaX < sidePadding - nodeWidth / 2) {
					nodePositionX = sidePadding - nodeWidth / 2;
				} else {
					nodePositionX += moveDeltaX;
				}
				
				LogUtils.t("NovelContentProgressBar", "mNodePostionX:" + nodePositionX);
				updateNodeBounds();
				nodeCenterX = nodePositionX + nodeWidth / 2;

				invalidate();

				int trackWidth = this.getWidth() - sidePadding * 2;
				// The position is scaled by book.serialCount, then clamped against the
				// chapterCount last given to setProgress.
				progress = (nodePositionX - sidePadding + nodeWidth / 2) * book.serialCount / trackWidth;

				// Keeps the result within 1..chapterCount. At the right end the raw value equals
				// serialCount, which is reduced to chapterCount when that is smaller.
				clampProgress();
				showTip();
				if (action == MotionEvent.ACTION_UP) {
					isDragging = false;
				}
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			isDragging = false;
		}
		
		// This runs for every action, including MOVE and UP outside a drag, and reports the
		// current rounded progress. The third argument is 0 here, where the brightness bar passes
		// 1.
		for (NovelSeekBar.Observer ob: observers){
			ob.onValueChanged(Math.round(progress), action, 0);
		}
	}
	
	/**
	 * Stores num and total, clamps them, and places the node. Redrawing and showing the tip happen
	 * only when the flags ask for them.
	 */
	public void setProgress(int num, int total, boolean draw, boolean showTip) {
		progress = num;
		chapterCount = total;

		clampProgress();
		updateNodePosition();
		
		if (draw)
			invalidate();
		if (showTip)
			showTip();
	}

	public void setChapters(ArrayList<ChapterInfo> chapters) {
		this.chapters = chapters;
		LogUtils.t("NovelContentProgressBar",
				"updateChaptersList 2:" + this.chapters.size());
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The node position depends on getWidth(), so it is recomputed after each layout.
        clampProgress();
        updateNodePosition();
    }
}
