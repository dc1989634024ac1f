/*
 * Reads one chapter's text aloud through a TtsPlayer and ties the reading to audio focus, the
 * headset receiver, screen-on and stats. The constructor queues one segment per non-blank line
 * plus a final type 2 marker. The player pulls the whole queue through onParagraphsLoaded. When
 * the marker has played, or the player reports an error, a message on the handler stops the
 * reading. play, pause, resume and stop branch on the player state: 0 stopped, 1 paused, 2
 * playing.
 */
package com.tencent.mtt.external.novel.base.tts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.external.novel.base.outhost.NovelContentActivityImpl;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.INovelActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.List;

/**
 * Reads one chapter of a book aloud: one text segment a paragraph, then the chapter's end (type 2),
 * played by a TtsPlayer. Reading opens a TtsStatHandler session, registers the headset and phone
 * receiver and asks for audio focus; stopping gives them back and reports the session.
 */
public class NovelTTSController extends NVTTSControllerBase implements TtsPlayer.PlaybackCallback {
    static final int MSG_ERROR = 1;
    static final int MSG_CHAPTER_END = 2;

    final NovelBookInfo book;

    public NovelTTSController(NovelContext host, NovelBookInfo book, String text) {
        super(host);
        this.book = book;
        chapterId = book.getReadSerialId();
        // Blank lines are skipped but keep their index, so segment ids follow line numbers: the
        // text a, blank, b gives ids 0 and 2.
        String[] paragraphs = text.split("\n");
        for (int i = 0; i < paragraphs.length; i++) {
            if (!TextUtils.isEmpty(paragraphs[i].trim())) {
                TtsSegment segment = new TtsSegment();
                segment.id = i;
                segment.content = paragraphs[i];
                segment.chpId = chapterId;
                segmentQueue.add(segment);
            }
        }
        // The end marker has no content; its being played is what ends the chapter.
        TtsSegment chapterEnd = new TtsSegment();
        chapterEnd.type = 2;
        chapterEnd.chpId = chapterId;
        segmentQueue.add(chapterEnd);
        player = new TtsPlayer(this, host);
    }

    AudioManager getAudioManager() {
        return (AudioManager) AppContext.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Starts reading, or goes on after a pause (the pause dialog's button).
     */
    @Override
    public void play() {
        LogUtils.t("NovelTTSControllerBase", "play() state=" + player.getState());
        pauseDialog = null;
        // A paused reading only resumes, so the session, receiver and focus taken at the first
        // start are not taken twice.
        if (player.getState() == 1) {
            player.resume();
        } else if (player.getState() == 0) {
            TtsStatHandler.getInstance().setBook(book.bookId, book.bookName);
            headsetReceiver.register();
            audioFocusListener = new AudioFocusHandler();
            getAudioManager().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            player.start(host.settings.getVoiceType() == 0);
            keepScreenOn();
        }
    }

    /**
     * Whether a reading is on, playing or paused.
     */
    public boolean isReading() {
        return player.getState() != 0;
    }

    /**
     * The content window keeps the screen on while reading and gives it the lock time again after.
     */
    void keepScreenOn() {
        INovelActivityInterface window = host.novelInterface != null ? host.novelInterface.getActivityInterface() : null;
        if (window instanceof NovelContentActivityImpl) {
            ((NovelContentActivityImpl) window).keepScreenOn();
        }
    }

    /**
     * Stops reading and reports the session with the flag as its stop reason.
     */
    @Override
    public void stop(int stopReason) {
        LogUtils.t("NovelTTSControllerBase", "stop(" + stopReason + ") state=" + player.getState());
        // The dialog is released even when nothing plays, so stop always clears it.
        if (pauseDialog != null) {
            pauseDialog.release();
            pauseDialog = null;
        }
        // Only a reading that started gives back what play took and reports the session, so a
        // second stop reports nothing.
        if (player.getState() != 0) {
            player.stop();
            headsetReceiver.unregister();
            getAudioManager().abandonAudioFocus(audioFocusListener);
            TtsStatHandler.getInstance().reportStop(stopReason, host);
            keepScreenOn();
        }
    }

    /**
     * Pauses while reading; flag 3 asks the user with the pause dialog whether to go on, also when
     * reading was already paused.
     */
    @Override
    public void pause(int pauseFlag, int message, int ok) {
        LogUtils.t("NovelTTSControllerBase", "pause(" + pauseFlag + ") state=" + player.getState());
        if (player.getState() == 2) {
            player.pause();
        }
        // This is checked after the pause above, so a reading that was playing is paused by now
        // and gets the dialog too.
        if (pauseFlag == 3 && player.getState() == 1) {
            pauseDialog = new PauseDialog(this, null, ResourceUtils.getString(message), ResourceUtils.getString(ok));
        }
    }

    /**
     * Goes on after an interruption, unless the pause dialog waits for the user.
     */
    @Override
    public void resume() {
        LogUtils.t("NovelTTSControllerBase", "resume() state=" + player.getState());
        // While the dialog waits, only its button, which calls play, goes on.
        if (player.getState() == 1 && pauseDialog == null) {
            player.resume();
        }
    }

    /**
     * Stops reading and frees the player (the content page closes).
     */
    public void destroy() {
        // Stop comes first, so focus and the receiver are released while the player still exists.
        stop(0);
        player.destroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ERROR:
                ToastUtils.show((String) msg.obj, 0);
                stop(0);
                break;
            case MSG_CHAPTER_END:
                stop(0);
                break;
        }
        // Every message counts as handled, including unknown ones.
        return true;
    }

    @Override
    public void onError(String errorMessage) {
        // Posted to the handler, so the toast and the stop run on the handler's thread rather than
        // in the player's callback.
        handler.obtainMessage(MSG_ERROR, errorMessage).sendToTarget();
    }

    /**
     * The player asks for more: it gets the rest of the chapter.
     */
    @Override
    public void onParagraphsLoaded(List<TtsSegment> paragraphs) {
        // Handing over the whole queue and clearing it means a later request gets nothing more.
        paragraphs.addAll(segmentQueue);
        segmentQueue.clear();
    }

    @Override
    public void onParagraphDone(TtsSegment playingParagraph) {
        currentSegment = playingParagraph;
    }

    @Override
    public void onParagraphPlayed(TtsSegment completedParagraph) {
        if (completedParagraph.type == 2) {
            handler.sendEmptyMessage(MSG_CHAPTER_END);
        }
    }
}
