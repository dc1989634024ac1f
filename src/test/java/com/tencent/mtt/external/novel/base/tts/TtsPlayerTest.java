/*
 * A Robolectric test runs TtsPlayer on a four-segment chapter handed over through
 * PlaybackCallback.onParagraphsLoaded. Every start and end call is recorded in a synchronized
 * list, so the callback threads and the test can share it. play is shared with the other TTS
 * tests: it gives every media source 400 ms of audio and advances the main looper 100 ms per
 * check, so one segment ends after about four checks. The last segment, type 2 with empty content,
 * is still started and ended, as the expected list shows.
 */
package com.tencent.mtt.external.novel.base.tts;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.mtt.external.novel.NovelTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** T1: the player reads segments aloud through espeak-ng and Robolectric's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class TtsPlayerTest {
    /** Lets the clock run (each segment's audio lasts 400 ms) until cond holds. */
    public static void play(BooleanSupplier cond) {
        // Set on every call, so each new source gets a 400 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        await(() -> {
            // Moving the clock 100 ms per check lets MediaPlayer completions fire; cond is read
            // after each step.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    static TtsSegment segment(int id, int type, String content) {
        TtsSegment segment = new TtsSegment();
        segment.id = id;
        segment.type = type;
        segment.content = content;
        return segment;
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // T1: a long text is split at a word end, a punctuation-only one is dropped; each piece is synthesized into a
    // WAV cache file and played in order, the callback told as it starts and ends;
    // pause holds it, resume tells again and goes on.
    @Test
    public void readsSegmentsAloudInOrder() throws Exception {
        NovelTestSupport.initModules();
        final LinkedList<TtsSegment> chapter = new LinkedList<>(Arrays.asList(segment(0, 0, "The lighthouse was hers now."),
                segment(1, 0, "***"), segment(2, 0, "Ninety-one steps, one brass lamp, four barrels of oil and a logbook "
                        + "with a cracked spine, all of it hers."), segment(3, 2, "")));
        // Starts (onParagraphDone) and ends (onParagraphPlayed) are both recorded with the
        // segment's content, so their order can be compared at the end.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        TtsPlayer player = new TtsPlayer(new TtsPlayer.PlaybackCallback() {
            public void onError(String errorMessage) {
                events.add("error " + errorMessage);
            }

            public void onParagraphsLoaded(List<TtsSegment> paragraphs) {
                // Hands the whole chapter over and empties it, so a second load request adds
                // nothing.
                paragraphs.addAll(chapter);
                chapter.clear();
            }

            public void onParagraphDone(TtsSegment playingParagraph) {
                events.add("start " + playingParagraph.content);
            }

            public void onParagraphPlayed(TtsSegment completedParagraph) {
                events.add("end " + completedParagraph.content);
            }
        }, context(0));
        player.start(true);
        play(() -> events.contains("start The lighthouse was hers now."));
        // Paused right after the first start; the test waits for the shadow player to report
        // PAUSED, then runs the clock 2 s, well past 400 ms, to show nothing ends while held.
        player.pause();
        await(() -> shadowOf(player.players[player.playIndex]).getState() == ShadowMediaPlayer.State.PAUSED);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(100);
        // State 1 and a single event show the pause held.
        assertEquals(1, player.getState());
        assertEquals(1, events.size());
        // resume reports the first segment's start a second time, which is why that start appears
        // twice in the expected list.
        player.resume();
        // "end " with nothing after it matches only the empty last segment's end, so playback runs
        // to the chapter's close.
        play(() -> events.contains("end "));
        // The "***" segment never appears, and the long text is cut after "it " with "hers."
        // played as its own piece.
        assertEquals(Arrays.asList("start The lighthouse was hers now.", "start The lighthouse was hers now.", "end The lighthouse was hers now.",
                "start Ninety-one steps, one brass lamp, four barrels of oil and a logbook with a cracked spine, all of it ",
                "end Ninety-one steps, one brass lamp, four barrels of oil and a logbook with a cracked spine, all of it ",
                "start hers.", "end hers.", "start ", "end "), events);
        // The first piece's audio is cached as 0.wav in the .nvtts directory; RIFF at bytes 0 to 3
        // and WAVE at bytes 8 to 11 are the WAV header markers.
        byte[] wav = Files.readAllBytes(new File(context(0).storage.getDir(".nvtts"), "0.wav").toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        player.stop();
        player.destroy();
    }
}
