/*
 * Robolectric tests for TtsStatHandler. lastStat scans the StatManager records for the latest
 * NovelTTS entry, and awaitStat, also used by NovelTTSControllerTest, waits until one exists. The
 * first test reads a whole chapter aloud and checks the reported session against the chapter file.
 * The second calls the handler directly to show that values put before setBook are not kept.
 */
package com.tencent.mtt.external.novel.base.tts;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static org.junit.Assert.assertEquals;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** T3: a reading session's statistics, reported through the stat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TtsStatHandlerTest {
    @Before
    public void setUp() {
        NovelTestSupport.initModules();
    }

    /** The values of the last NovelTTS report, or null. */
    static Map<?, ?> lastStat() {
        Map<?, ?> found = null;
        synchronized (StatManager.getInstance()) {
            for (Object[] record : StatManager.getInstance().records) {
                if ("NovelTTS".equals(record[0])) {
                    found = (Map<?, ?>) record[1];
                }
            }
        }
        return found;
    }

    /** Waits for a NovelTTS report and returns it. */
    public static Map<?, ?> awaitStat() {
        await(() -> lastStat() != null);
        return lastStat();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // T3: reading the chapter opens a session for the book, counts what is synthesized and played, and reports it
    // when the chapter's end stops reading; closing the book releases the synthesizer.
    @Test
    public void reportsAReadingSession() throws Exception {
        ActivityController<NovelProxyActivity> book = openBook(0, "1001");
        NovelTTSController tts = NovelTTSControllerTest.readAloud(book.get());
        // Playback runs until the player's state is back to 0 at the chapter's end, the stop whose
        // report the test reads.
        TtsPlayerTest.play(() -> tts.player.getState() == 0);
        Map<?, ?> stat = awaitStat();
        // char_num is recomputed from the chapter file: the first line is skipped and every
        // non-blank line counts its full length, so lines of 40 and 25 characters plus a blank one
        // give 65.
        List<String> lines = Files.readAllLines(Paths.get("stubs/library/1001/1.txt"));
        int chars = 0;
        for (String line : lines.subList(1, lines.size())) {
            chars += line.trim().isEmpty() ? 0 : line.length();
        }
        assertEquals("1001", stat.get("book_id"));
        // The book name is reported with its spaces as +.
        assertEquals("The+Lamp+on+Gull+Rock", stat.get("book_name"));
        assertEquals("1", stat.get("chp_num"));
        assertEquals(String.valueOf(chars), stat.get("char_num"));
        // Every synthesized piece must also have been played.
        assertEquals(stat.get("synth_num"), stat.get("play_num"));
        assertEquals("0", stat.get("stop_reason"));
        book.pause().stop().destroy();
        // Closing the book must leave NovelTtsSynthesizer.instances empty.
        await(NovelTtsSynthesizer.instances::isEmpty);
    }

    // Without setBook no session is open: what is put and reported before it is dropped.
    @Test
    public void dropsStatsOutsideASession() {
        // A stop reported before setBook is dropped together with the l2_code put for it.
        TtsStatHandler.getInstance().put("l2_code", 104).reportStop(1, context(0));
        // setBook opens a session, and this stop is the one report that reaches StatManager, with
        // l2_code back at 0.
        TtsStatHandler.getInstance().setBook("1001", "Gull").reportStop(0, context(0));
        await(() -> lastStat() != null && "Gull".equals(lastStat().get("book_name")));
        assertEquals("0", lastStat().get("l2_code"));
        // Exactly one record in all shows that the first reportStop wrote nothing.
        assertEquals(1, StatManager.getInstance().records.size());
    }
}
