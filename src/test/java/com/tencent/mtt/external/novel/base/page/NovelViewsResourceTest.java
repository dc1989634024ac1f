/*
 * Builds each page view with an application-level NovelContext and minimal data, then measures it
 * 480 wide exactly and at most 800 tall, lays it out, draws it into a bitmap and asserts a
 * positive measured width. A view that misses a resource fails inside its constructor, binding
 * call, measure or draw, and the assertion message is the view's class name, so a failure names
 * the view.
 */
package com.tencent.mtt.external.novel.base.page;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

import com.tencent.mtt.external.novel.NovelTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;

// Issue 6: the views of page/ build, lay out and draw with their resources (a missing resource throws).
@RunWith(RobolectricTestRunner.class)
public class NovelViewsResourceTest {
    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    @Test
    public void pageViewsInflateAndDrawWithTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        // The app context is set before any view is built, since the views are constructed right
        // after it.
        AppContext.setContext(app);
        NovelContext ctx = new NovelContext(app, 0);
        NovelBookInfo book = new NovelBookInfo("1001", 0);
        book.serialCount = 3;
        ChapterInfo chapter = new ChapterInfo();
        chapter.serialId = 1;
        chapter.serialName = "One";
        ArrayList<ChapterInfo> chapters = new ArrayList<>();
        chapters.add(chapter);

        ColorCircleView circle = new ColorCircleView(app);
        circle.setColor(ColorRes.novel_accent_alt);
        circle.setSelected(true);
        NovelLoadingView loading = new NovelLoadingView(app, ctx);
        loading.setLoadingType(1, "Loading", ColorRes.novel_loading_bg, ColorRes.novel_loading_fg, 1);
        NovelReadingInfoView row = new NovelReadingInfoView(app, true, 60, ColorRes.novel_accent_alt);
        // An empty downloaded set and a null last argument are enough for the row to bind and
        // draw.
        row.bind(1, chapter, book, new HashSet<Integer>(), null);
        NovelProgressBar progress = new NovelProgressBar(app, ctx, book, chapters, new TextItemView(app), false);
        progress.setProgress(1, 3, true, true);
        NovelHintView hint = new NovelHintView(app, 0);
        hint.attachTo(new QBFrameLayout(app));
        FrameLayout frame = new FrameLayout(app);
        NovelAnnotationBubble bubble = new NovelAnnotationBubble(app);
        // The bubble is added to the frame before show, so show positions it within that frame.
        frame.addView(bubble);
        bubble.show(frame, new Rect(40, 200, 80, 220), "A note");

        View[] views = {circle, loading, row, progress, hint, frame, new NovelShelfBackground(app, 300, ColorRes.novel_accent_alt),
                new NovelBrightnessSeekBar(app, ctx), new NovelAutoReadTimeLine(app, ctx), new NovelToolButton(app, ctx),
                new NovelSettingPage(app, 0)};
        for (View v : views) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            // The height is at least 1 pixel, so views that measure to zero height still get a
            // bounds to draw into.
            v.layout(0, 0, 480, Math.max(1, v.getMeasuredHeight()));
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            // The bitmap is large enough for the widest and tallest case the measure specs allow.
            v.draw(new Canvas(bitmap));
            assertTrue(v.getClass().getSimpleName(), v.getMeasuredWidth() > 0);
        }
    }
}
