/*
 * Draws a horizontal slider and turns raw touch events into per-event x moves for subclasses.
 * onTouchEvent records the move since the last event and hands the point to handleTouch. It keeps
 * the gesture from the parent only while the subclass has set isDragging. onDraw paints the grey
 * track, the highlighted part in progress mode, and the node from nodeBounds, which
 * updateNodeBounds must refresh after each move.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.res.ColorRes;

import java.util.ArrayList;

/**
 * Horizontal slider: a track from sidePadding to width - sidePadding and a round node on it. Subclasses
 * move the node in handleTouch (nodePositionX is its left edge, moveDeltaX the move since the previous
 * touch event), then call updateNodeBounds. In progress mode the track left of the node is highlighted.
 */
public abstract class NovelSeekBarBase extends View {
    protected NovelContext novelContext;
    protected boolean isProgressMode = false;
    protected boolean isDragging = false;
    protected float nodePositionX = 0;
    protected float nodeCenterX = 0;
    protected int nodeWidth;
    protected int sidePadding;
    /** Width of the node's touch zone; handleTouch accepts half of it around either side of the node. */
    protected int touchWidth;
    protected int moveDeltaX = 0;
    public final ArrayList<NovelSeekBar.Observer> observers = new ArrayList<NovelSeekBar.Observer>();
    private int lastX = 0;
    private RectF nodeBounds = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NovelSeekBarBase(Context context, NovelContext novelContext, boolean enabled) {
        super(context);
        this.novelContext = novelContext;
        float density = getResources().getDisplayMetrics().density;
        // The node is 20 dp wide. The touch zone and each side's padding start at that same width,
        // so the track begins one node width in from each edge.
        nodeWidth = (int) (20 * density);
        touchWidth = nodeWidth;
        sidePadding = nodeWidth;
        paint.setStrokeWidth(2 * density);
        setEnabled(enabled);
    }

    public abstract void handleTouch(int x, int y, int action);

    /**
     * Places the drawn node at nodePositionX.
     */
    protected void updateNodeBounds() {
        // Centres the node vertically: with a 60 px tall view and a 40 px node, the top is 10 and
        // the bottom 50.
        float top = (getHeight() - nodeWidth) / 2f;
        nodeBounds.set(nodePositionX, top, nodePositionX + nodeWidth, top + nodeWidth);
    }

    /**
     * The gesture is kept only while the node is dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        int x = (int) event.getX();
        int action = event.getActionMasked();
        // A new gesture starts from zero, so its first move is not measured against the previous
        // gesture's last x.
        moveDeltaX = action == MotionEvent.ACTION_DOWN ? 0 : x - lastX;
        lastX = x;
        handleTouch(x, (int) event.getY(), action);
        // Only a drag stops the parent from intercepting. Returning false otherwise means the rest
        // of a tap or scroll is not delivered here.
        if (isDragging)
            getParent().requestDisallowInterceptTouchEvent(true);
        return isDragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int accent = ResourceUtils.getColor(ColorRes.novel_accent_alt);
        paint.setColor(0x80808080);
        canvas.drawLine(sidePadding, centerY, getWidth() - sidePadding, centerY, paint);
        paint.setColor(accent);
        if (isProgressMode)
            canvas.drawLine(sidePadding, centerY, nodeCenterX, centerY, paint);
        canvas.drawOval(nodeBounds, paint);
    }
}
