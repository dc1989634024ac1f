/*
 * Draws a vertical progress track in a frame layout and turns touches into per-event vertical
 * moves for subclasses. onTouchEvent stores the move since the last event in distance and hands
 * the point to onTouchAction, which sets dragging and moves nodePosition. dispatchDraw paints the
 * grey track, the highlighted part down to nodeCenter and the node, all before the children, so
 * child views lie on top of them.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.res.ColorRes;

import java.util.ArrayList;

/**
 * Vertical track from trackPadding to height - trackPadding with a round node. nodePosition is the node's
 * top and nodeCenter its centre. Subclasses move the node in onTouchAction (distance is the vertical move
 * since the previous touch event) and keep nodeCenter in step.
 */
public abstract class NovelTimeLineBase extends FrameLayout {
    protected NovelContext novelContext;
    protected int trackPadding;
    protected int nodeSize;
    protected int nodeImageSize;
    /** Height of the node's touch zone; onTouchAction accepts half of it above and below the node. */
    protected int touchSize;
    protected float nodePosition = 0;
    protected float nodeCenter = 0;
    protected boolean dragging = false;
    protected float distance = 0;
    public final ArrayList<NovelTimeLine.Listener> listeners = new ArrayList<NovelTimeLine.Listener>();
    private float lastY = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NovelTimeLineBase(Context context, NovelContext novelContext) {
        super(context);
        this.novelContext = novelContext;
        float density = getResources().getDisplayMetrics().density;
        // The node is 20 dp. The touch zone, the drawn circle and the end padding all start at
        // that size, and reset runs last because it reads trackPadding.
        nodeSize = (int) (20 * density);
        nodeImageSize = nodeSize;
        touchSize = nodeSize;
        trackPadding = nodeSize;
        paint.setStrokeWidth(2 * density);
        reset();
    }

    public abstract void onTouchAction(int x, int y, int action);

    /**
     * Puts the node back at the start of the track.
     */
    public void reset() {
        dragging = false;
        // Puts the node's centre on the track's top end: with a 40 px node and 40 px padding, the
        // top is 20 and the centre 40.
        nodePosition = trackPadding - nodeSize / 2;
        onNodePositionChanged();
    }

    /**
     * Keeps the node's centre on nodePosition.
     */
    protected void onNodePositionChanged() {
        nodeCenter = nodePosition + nodeSize / 2;
    }

    /**
     * The gesture is kept only while the node is dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        int action = event.getActionMasked();
        // A new gesture starts from zero, so the move is not measured from the previous gesture's
        // last y.
        distance = action == MotionEvent.ACTION_DOWN ? 0 : y - lastY;
        lastY = y;
        onTouchAction((int) event.getX(), (int) y, action);
        // Returning false ends delivery of the gesture to this view unless the subclass started a
        // drag.
        return dragging;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        paint.setColor(0x80808080);
        canvas.drawLine(centerX, trackPadding, centerX, getHeight() - trackPadding, paint);
        paint.setColor(ResourceUtils.getColor(ColorRes.novel_accent_alt));
        canvas.drawLine(centerX, trackPadding, centerX, nodeCenter, paint);
        canvas.drawCircle(centerX, nodeCenter, nodeImageSize / 2f, paint);
        super.dispatchDraw(canvas);
    }
}
