/*
 * Tests the reading-screen controls under Robolectric, from the bottom bar and tool buttons to the
 * sliders, the auto-read timeline and the small views. Each test either opens a book through
 * NovelTestSupport or builds the view inside a bare Activity. It then drives the view with
 * synthetic touches from drag and touch, or with direct calls, and checks the shown text, colours,
 * stored settings or what a listener received. Every touch helper dispatches straight to the view
 * and then idles the main looper, so work posted in reply has run before the assertions.
 * readingPage must follow openBook, because it waits for the first chapter's title before taking
 * the container's current page.
 */
package com.tencent.mtt.external.novel.base.page;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.container;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.module;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static com.tencent.mtt.external.novel.NovelTestSupport.shownText;
import static com.tencent.mtt.external.novel.NovelTestSupport.tap;
import static com.tencent.mtt.external.novel.NovelTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.tts.TtsPlayerTest;
import com.tencent.mtt.external.novel.base.tts.TtsStatHandlerTest;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The bars, sliders and views of reading (P5 to P7): each shows its state and answers its touch or call. */
@RunWith(RobolectricTestRunner.class)
public class NovelReadingControlsTest {
    /**
     * Runs before every test, so each one starts from freshly initialised modules and the context,
     * module and container helpers work on that state.
     */
    @Before
    public void setUp() {
        NovelTestSupport.initModules();
    }

    /** Drags a finger on the view from (x0, y0) to (x1, y1). */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // The gesture is DOWN, a MOVE to the midpoint, a MOVE to the end and then UP, with event
        // times 0, 10, 20 and 30 so the events stay in order; for (10, 50) to (110, 50) the middle
        // move lands at (60, 50).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x1, y1, 0));
        // Lets anything the view posted in answer to the gesture run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Drags the slider's node to x. */
    static void slide(NovelSeekBarBase slider, float x) {
        // Half the height keeps the drag inside the slider vertically, and the drag never leaves
        // that line.
        float y = slider.getHeight() / 2f;
        // Starts at the node's centre, so the DOWN lands on the node; a node at x 40 that is 20
        // wide is grabbed at 50.
        drag(slider, slider.nodePositionX + slider.nodeWidth / 2f, y, x, y);
    }

    static NovelContentPage readingPage(NovelProxyActivity activity) {
        // The cast is only valid once the reading page is current, which is why this waits for the
        // first chapter title to be shown.
        await(() -> shownText(activity.getWindow().getDecorView()).contains("The Last Boat Out"));
        return (NovelContentPage) container().getCurrentPage();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** Touches the middle of the view and lets go. */
    static void touch(View view) {
        // A DOWN and an UP at the centre with no move between them, 10 ms apart, make a plain tap
        // on whatever child sits there.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // P5: the bottom bar's label and buttons reach its listener, the hint replaces them, a disabled button ignores touches;
    // a tool button takes the day or night colours of its state.
    @Test
    public void barsAndButtonsAnswerTouches() {
        // Each opened book yields a NovelProxyActivity through get(), and its window is then
        // searched for shown text.
        NovelProxyActivity activity = openBook(0, "1001").get();
        ArrayList<Integer> clicked = new ArrayList<>();
        // The listener records each clicked view's id in click order, so the test can check both
        // which clicks reached it and their order.
        NovelBottomBar bar = new NovelBottomBar(activity, v -> clicked.add(v.getId()), readingPage(activity), context(0));
        // The bar gets a fixed height of 200, which gives its children a size, so touch hits their
        // middle.
        activity.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        ShadowLooper.idleMainLooper();
        assertEquals("Select all\nDownload\n", shownText(bar));
        // Three ids are touched in this order, and the list must hold them in the same order.
        for (int id : new int[]{108, 105, 101}) {
            touch(bar.findViewById(id));
        }
        // After setSecondaryEnabled(false), touching 101 again must add nothing, so the list still
        // holds exactly the three earlier ids.
        bar.setSecondaryEnabled(false);
        touch(bar.findViewById(101));
        assertEquals(Arrays.asList(108, 105, 101), clicked);
        // showHint(true) leaves the hint string as the bar's only shown text.
        bar.showHint(true);
        assertEquals(string(StringRes.novel_bottom_bar_hint) + "\n", shownText(bar));

        NovelToolButton day = new NovelToolButton(activity, context(0));
        NovelToolButton night = new NovelToolButton(activity, context(1));
        // The same state 7 gives different colours depending only on the context the button was
        // built with (0 or 1).
        day.setState(7);
        night.setState(7);
        assertEquals(color(ColorRes.novel_day_button), day.getCurrentTextColor());
        assertEquals(color(ColorRes.novel_night_button), night.getCurrentTextColor());
        // Moving the night button from state 7 to 8 switches it to the shared tool button text
        // colour.
        night.setState(8);
        assertEquals(color(ColorRes.novel_tool_button_text), night.getCurrentTextColor());
    }

    // P6: on the reading screen, the chapter slider dragged to the middle tips the chapter there and, let go, reads it;
    // the brightness slider dragged past its end brightens the window fully and keeps the value, a small move back keeps its value
    // too (and D4/T1 below).
    @Test
    public void slidersJumpToAChapterAndSetTheBrightness() {
        NovelProxyActivity activity = openBook(0, "1001").get();
        NovelContentPage page = readingPage(activity);
        NovelProgressBar chapters = page.progressBar;
        // Dropping the node at 60% of the width selects the second chapter, which the tip names
        // and the page then loads as read serial 2.
        slide(chapters, chapters.getWidth() * 0.6f);
        assertEquals("The Ledger of Ships", chapters.tipView.getText().toString());
        await(() -> shownText(activity.getWindow().getDecorView()).contains("The Ledger of Ships\n\nHer father kept a ledger"));
        assertEquals(2, page.book.getReadSerialId());

        // The brightness seek bar is the third child (index 2) of the chapter slider's parent.
        NovelBrightnessSeekBar brightness = (NovelBrightnessSeekBar) ((ViewGroup) chapters.getParent()).getChildAt(2);
        // A target past the right end plus its side padding is clamped to full, giving a window
        // brightness of 1 and a stored value of 255.
        slide(brightness, brightness.getWidth() + brightness.sidePadding);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(255, context(0).settings.getBrightness());
        // The target is the track's right end less a twentieth of the track (width minus both side
        // paddings), so the value becomes about 255 * 19 / 20 = 242.25, accepted as 242 within 1.
        slide(brightness, brightness.getWidth() - brightness.sidePadding - (brightness.getWidth() - 2 * brightness.sidePadding) / 20f);
        assertEquals(242, context(0).settings.getBrightness(), 1);

        // A chapter that comes without text (past the free ones of an unpaid book) shows its name and the no-content
        // text, and reading it aloud reads only its end.
        NovelProxyActivity unpaid = openBook(0, "1002").get();
        // Book 1002 opens in a second activity, and the test waits for its first chapter's text
        // before using its page.
        await(() -> shownText(unpaid.getWindow().getDecorView()).contains("Forty Years of Letters\n\nFor forty years"));
        NovelContentPage third = (NovelContentPage) container().getCurrentPage();
        slide(third.progressBar, third.progressBar.getWidth() * 0.6f);
        // The expected screen text is built from the tip, so it holds whatever chapter the 60%
        // position picks.
        String title = third.progressBar.tipView.getText().toString();
        await(() -> shownText(unpaid.getWindow().getDecorView()).contains(title + "\n\n" + string(StringRes.offlineNoContent)));
        // Module 0 must answer the TTS command with 1 before playback is driven.
        assertEquals(1, module(0).jsEx_ReqBrowser(null, null, null, null, NovelContainer.CMD_TTS));
        TtsPlayerTest.play(() -> !third.ttsController.isReading());
        // The reading-aloud stat reports char_num "0" for this chapter.
        assertEquals("0", TtsStatHandlerTest.awaitStat().get("char_num"));
    }

    // P6 rule: the auto-read timeline shows only once turned on, follows the reading position, hides and returns to the start;
    // with tracking on, dragging its node reports the progress.
    @Test
    public void autoReadTimelineFollowsAndReports() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NovelAutoReadTimeLine timeLine = new NovelAutoReadTimeLine(activity, context(0));
        // The timeline gets 100 by 440 pixels, and the 200-pixel move asserted below is measured
        // on that height.
        activity.setContentView(timeLine, new ViewGroup.LayoutParams(100, 440));
        ShadowLooper.idleMainLooper();
        float start = timeLine.nodeCenter;
        // Action 1 with 0.5 does nothing before action 3 has been sent; after it, the same call
        // moves the node 200 pixels down, and action 2 puts it back at the start exactly.
        timeLine.handlePointerAction(1, 0.5f, 0);
        assertEquals(start, timeLine.nodeCenter, 0f);
        timeLine.handlePointerAction(3, 0, 0);
        timeLine.handlePointerAction(1, 0.5f, 0);
        assertEquals(start + 200, timeLine.nodeCenter, 0.5f);
        timeLine.handlePointerAction(2, 0, 0);
        assertEquals(start, timeLine.nodeCenter, 0f);

        ArrayList<Float> reported = new ArrayList<>();
        timeLine.listeners.add((progress, action, kind) -> reported.add(progress));
        // The touch starts at the node's centre (its position plus half the touch size), so the
        // drag grabs the node.
        float y = timeLine.nodePosition + timeLine.touchSize / 2f;
        drag(timeLine, 50, y, 50, y + 200);
        // With trackingEnabled still false, a drag that would move the node reports nothing.
        assertTrue(reported.isEmpty());
        timeLine.trackingEnabled = true;
        drag(timeLine, 50, y, 50, y + 200);
        // Once tracking is on, dragging 200 pixels (the same distance as a 0.5 fraction above)
        // reports a final progress of 0.5.
        assertEquals(0.5f, reported.get(reported.size() - 1), 0.001f);
        // The node has moved, so the start point is recomputed before the next drag.
        y = timeLine.nodePosition + timeLine.touchSize / 2f;
        drag(timeLine, 50, y, 50, y + 1000);
        // A drag far past the end reports at most 1.
        assertEquals(1f, reported.get(reported.size() - 1), 0.001f);
    }

    // P7: the hint shows at the top right; the note bubble shows its text above an anchor with room above, else below
    // (also in a container that does not start at the top), and its text takes taps; a chapter row shows title and download status; the loading view shows its text.
    @Test
    public void viewsShowTheirState() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        QBFrameLayout frame = new QBFrameLayout(activity);
        activity.setContentView(frame);
        ShadowLooper.idleMainLooper();
        new NovelHintView(activity, 0).attachTo(frame);
        ShadowLooper.idleMainLooper();
        View hint = withText(frame, string(R.string.novel_hintview_text));
        // The hint's parent ending at the frame's right edge is what places it at the right.
        assertEquals(frame.getWidth(), ((View) hint.getParent()).getRight());

        NovelAnnotationBubble bubble = new NovelAnnotationBubble(activity);
        frame.addView(bubble);
        ArrayList<View> tapped = new ArrayList<>();
        bubble.setTextClickListener(tapped::add);
        bubble.show(frame, new Rect(100, 400, 140, 420), "Gull Rock: a tidal islet");
        ShadowLooper.idleMainLooper();
        // With the anchor at y 400 there is room above, so the bubble must end at or above 400.
        assertTrue(bubble.getBottom() <= 400);
        tap(frame, "Gull Rock: a tidal islet");
        assertEquals(1, tapped.size());
        bubble.show(frame, new Rect(100, 10, 140, 30), "Gull Rock: a tidal islet");
        ShadowLooper.idleMainLooper();
        // An anchor spanning 10 to 30 leaves no room above, so the bubble must start at or below
        // its bottom, 30.
        assertTrue(bubble.getTop() >= 30);
        frame.setTop(50);
        bubble.show(frame, new Rect(100, 60, 140, 80), "Gull Rock: a tidal islet");
        ShadowLooper.idleMainLooper();
        // After setTop(50) the expected top is the anchor bottom 80 minus the frame top 50, which
        // is 30.
        assertEquals(30, bubble.getTop());

        NovelReadingInfoView row = new NovelReadingInfoView(activity, true, 60, ColorRes.novel_accent_alt);
        frame.addView(row);
        ChapterInfo chapter = new ChapterInfo();
        chapter.serialId = 3;
        chapter.chapterId = 100103;
        chapter.serialName = "The Storm Lamp";
        chapter.contentSize = 100;
        chapter.isReading = true;
        NovelBookInfo book = new NovelBookInfo("1001", 0);
        book.downloadMode = 1;
        book.downloadedSerial = 1;
        // Chapter id 100103 is in the set passed to bind, and the book is in download mode 1 with
        // 1 serial downloaded; these give the queued status under the title.
        row.bind(3, chapter, book, new HashSet<>(Arrays.asList(100103)), null);
        row.refresh();
        assertTrue(shownText(row).startsWith("The Storm Lamp\n" + string(StringRes.novel_chapter_status_queued) + "\n"));
        // The title takes the accent colour passed to the row's constructor.
        assertEquals(color(ColorRes.novel_accent_alt), withText(row, "The Storm Lamp").getCurrentTextColor());
        book.bookState = 1;
        book.downloadMode = 0;
        // Book fields changed after bind only show after refresh; book state 1 with download mode
        // 0 shows the book-state status.
        row.refresh();
        assertTrue(shownText(row).contains(string(StringRes.novel_chapter_status_book_state)));

        NovelLoadingView loading = new NovelLoadingView(activity, context(0));
        frame.addView(loading);
        // The loading text passed to setLoadingType is what the view shows.
        loading.setLoadingType(1, "Opening the book", ColorRes.novel_loading_bg, ColorRes.novel_loading_fg, 1);
        assertTrue(shownText(loading).contains("Opening the book"));
    }
}
