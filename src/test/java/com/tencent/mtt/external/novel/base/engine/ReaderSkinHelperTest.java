/*
 * Checks, under Robolectric, that reader preferences are kept per module and survive a restart,
 * and that opening a book pushes margins, view size, font, skin and brightness into the reader.
 * Every test starts from NovelTestSupport.initModules and ends with settle, so modules and their
 * settings are fresh each time. The skin test first notes how many actions the pooled MTTReader
 * has already logged. It then opens the book and uses last to pick, from the later entries only,
 * the newest action with a given id.
 */
package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mttreader.MTTReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reader preferences (S3) and the skin, fonts, margins and brightness they give the reader (S4). */
@RunWith(RobolectricTestRunner.class)
public class ReaderSkinHelperTest {

    @Before
    public void setUp() {
        NovelTestSupport.initModules();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // S3: each module (app type) keeps its own preferences, and keeps them for the next start.
    @Test
    public void eachModuleKeepsItsOwnPreferences() {
        context(0).settings.setFontSize(12);
        context(0).settings.setContentFontName("1", "font|name", "");
        // Module 1 was never written to, so it still reports the default level 10; a store shared
        // between modules would report 12 here.
        assertEquals(10, context(1).settings.getFontLevel());
        // A fresh NovelSettings for type 0 stands for the next start: it can only see 12 and the
        // font if they were persisted, not just held in context(0).
        NovelSettings nextStart = new NovelSettings(0);
        assertEquals(12, nextStart.getFontLevel());
        // The '|' inside the name comes back as a separator, so the three stored parts read back
        // as four: "1", "font", "name" and the empty path.
        assertEquals("[1, font, name, ]", Arrays.toString(nextStart.getContentFontName()));
    }

    /**
     * Scans every entry from index from to the end and keeps overwriting found, so the result is
     * the last match; it is null when nothing matches, and callers that index it then fail with a
     * NullPointerException. Each entry's first element must be an Integer action id or the cast
     * throws.
     */
    static Object[] last(List<Object[]> actions, int from, int action) {
        Object[] found = null;
        for (Object[] a : actions.subList(from, actions.size())) {
            if (((Integer) a[0]) == action) {
                found = a;
            }
        }
        return found;
    }

    // S4: the reading screen hands the reader its margins and view size, the chosen font and its
    // size, the skin of the read mode with its battery and selection pictures, and sets the saved
    // brightness on its window.
    @Test
    public void theReadingScreenPushesTheSkinToTheReader() throws Exception {
        // An empty file is enough, because the test only needs a real path that the reader can be
        // handed.
        File font = new File(RuntimeEnvironment.getApplication().getFilesDir(), "siyuanheiti.ttf");
        new FileOutputStream(font).close();
        NovelSettings settings = context(0).settings;
        settings.setContentFontName("1", "siyuanheiti", font.getPath());
        settings.setFontSize(12);
        settings.setStatusBarShow(true);
        settings.setBrightness(51);
        settings.setBrightnessCustomized(true);
        // The reader is taken from the pool before the book opens, so the page is expected to
        // reuse this same instance; the size of its action log taken now marks where this book's
        // actions begin.
        MTTReader reader = (MTTReader) NovelReaderPool.getInstance().getReader(NovelFileUtils.TYPE_TXT, null, false);
        int from = reader.actions.size();
        NovelProxyActivity activity = openBook(0, "1001").get();

        Bundle view = (Bundle) last(reader.actions, from, 3)[1];
        assertEquals(ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_left), view.getInt("left_margin"));
        assertEquals(ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_top_vertical), view.getInt("top_margin_vertical"));
        // Width and height are taken as the short and long screen sides, so the expected view is
        // portrait whatever the device reports. With the status bar shown, its height comes off
        // the long side: a 1080 by 1920 screen with a 63-pixel bar gives 1080 by 1857.
        int w = DeviceUtils.getScreenWidth();
        int h = DeviceUtils.getScreenHeight();
        assertEquals(Math.min(w, h), view.getInt("view_width"));
        assertEquals(Math.max(w, h) - DeviceUtils.getStatusBarHeight(), view.getInt("view_height"));
        assertEquals(font.getAbsolutePath(), last(reader.actions, from, 4)[1]);
        // The expected text is built from the same float sum, so it carries the same float
        // rounding rather than a hand-written decimal.
        assertEquals(String.valueOf(1.7f + 0.4f), last(reader.actions, from, 11)[1]);
        Bundle skin = (Bundle) last(reader.actions, from, 15)[1];
        assertEquals(1, skin.getInt("skinID"));
        assertEquals(ResourceUtils.getColor(ColorRes.novel_bg_default), skin.getInt("bgColor"));
        assertFalse(skin.getBoolean("nightMode"));
        assertNotNull((Bitmap) last(reader.actions, from, 16)[2]);
        assertNotNull((Bitmap) last(reader.actions, from, 31)[1]);
        // The saved brightness 51, marked as customized, must reach the window as 0.2 within
        // 0.001.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
