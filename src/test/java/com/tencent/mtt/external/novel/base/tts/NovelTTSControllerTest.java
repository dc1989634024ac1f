/*
 * Robolectric tests run NovelTTSController on a book opened in NovelProxyActivity and feed it a
 * phone's interruptions. Audio focus changes go through the listener the controller requested,
 * call states are set on the shadow TelephonyManager and announced by broadcast, and headset
 * changes arrive as plug broadcasts. setUp turns the wired headset on and opens book 1001.
 * readAloud, also used by TtsStatHandlerTest, waits for the chapter text, asks the module for
 * CMD_TTS and runs playback until a segment is current. The player's getState is the measure
 * throughout: 1 while held, 2 while reading and 0 once stopped.
 */
package com.tencent.mtt.external.novel.base.tts;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.container;
import static com.tencent.mtt.external.novel.NovelTestSupport.module;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static com.tencent.mtt.external.novel.NovelTestSupport.shownText;
import static com.tencent.mtt.external.novel.NovelTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.page.NovelContainer;
import com.tencent.mtt.external.novel.base.page.NovelContentPage;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.res.StringRes;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** T4: reading aloud from the content page pauses and resumes on interruptions, with the pause dialog. */
@RunWith(RobolectricTestRunner.class)
public class NovelTTSControllerTest {
    Application app;
    AudioManager audio;
    /**
     * The open book's activity controller; tearDown drives it through pause, stop and destroy
     * before settle.
     */
    ActivityController<NovelProxyActivity> book;

    @Before
    public void setUp() {
        NovelTestSupport.initModules();
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A device with a headset in.
        audio.setWiredHeadsetOn(true);
        book = openBook(0, "1001");
    }

    @After
    public void tearDown() {
        book.pause().stop().destroy();
        NovelTestSupport.settle();
    }

    /** The content page's chapter, read aloud as the host asks for it (page action CMD_TTS), once it plays. */
    public static NovelTTSController readAloud(NovelProxyActivity activity) {
        await(() -> shownText(activity.getWindow().getDecorView()).contains("When the supply boat"));
        // Asks module 0 for CMD_TTS with every other argument null; the test expects the return
        // value 1.
        assertEquals(1, module(0).jsEx_ReqBrowser(null, null, null, null, NovelContainer.CMD_TTS));
        // The controller belongs to the content page that container() now shows, so the chapter
        // must already be open.
        NovelTTSController tts = ((NovelContentPage) container().getCurrentPage()).ttsController;
        // Advances the clock until a segment is current, so the returned controller is really
        // reading.
        TtsPlayerTest.play(() -> tts.currentSegment != null);
        return tts;
    }

    void send(Intent intent) {
        // Each broadcast is followed by idling the main looper, so the receiver has run before the
        // next assertion.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    void phone(int callState) {
        // The shadow only holds the call state; the receiver learns of it through the
        // PHONE_STATE_CHANGED broadcast sent next.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    // T4: lost audio focus and a phone call pause reading until the focus or the quiet line is back; a headset unplugged
    // during a call holds it behind the pause dialog, which the call's end and regained focus do not pass and whose
    // button reads on.
    @Test
    public void pausesAndResumesOnInterruptions() {
        // The system announces the headset with a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // The sticky headset broadcast is sent before reading starts, so it is delivered to the
        // receiver as soon as that receiver registers.
        NovelTTSController tts = readAloud(book.get());
        // The last focus request is the controller's own, so its listener stands in for the
        // system's focus calls.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss followed by idling the looper pauses reading (state 1); the gain below
        // brings back 2.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        ShadowLooper.idleMainLooper();
        assertEquals(1, tts.player.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        ShadowLooper.idleMainLooper();
        assertEquals(2, tts.player.getState());
        // A ringing call pauses reading and the idle state resumes it in the same way.
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(1, tts.player.getState());
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(2, tts.player.getState());

        // Second round: the headset is pulled while the phone rings, which raises the pause dialog
        // with the unplugged message.
        phone(TelephonyManager.CALL_STATE_RINGING);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains(app.getString(StringRes.ttsHeadsetUnpluggedMessage)));
        // While the dialog is up, neither the call's end nor a focus gain resumes reading; the
        // state stays 1.
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, tts.player.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        ShadowLooper.idleMainLooper();
        assertEquals(1, tts.player.getState());
        // Only the dialog's button both closes it and resumes reading.
        tap(dialog.getWindow().getDecorView(), app.getString(StringRes.ttsHeadsetUnpluggedOk));
        assertFalse(dialog.isShowing());
        assertEquals(2, tts.player.getState());
    }

    // The pause dialog closed without going on stops reading: a toast, the session reported with l2_code 104 and
    // stop reason 1, the audio focus and the receiver given back, also when no sticky headset broadcast was there.
    @Test
    public void closingThePauseDialogStopsReading() {
        NovelTTSController tts = readAloud(book.get());
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // No sticky plug broadcast was sent in this test, so the unplug is the first headset news
        // the receiver gets.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Cancelling closes the dialog without its button.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(0, tts.player.getState());
        assertEquals(app.getString(StringRes.ttsStoppedTip), ShadowToast.getTextOfLatestToast());
        // The stop is read back as a NovelTTS stat through TtsStatHandlerTest.awaitStat.
        Map<?, ?> stat = TtsStatHandlerTest.awaitStat();
        assertEquals("104", stat.get("l2_code"));
        assertEquals("1", stat.get("stop_reason"));
        // The focus given back must be the very listener that was requested, and no
        // HeadsetAndCallReceiver may remain registered on the application.
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() instanceof NVTTSControllerBase.HeadsetAndCallReceiver));
    }
}
