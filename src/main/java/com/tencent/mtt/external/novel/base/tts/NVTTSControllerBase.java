/*
 * Abstract base for a text-to-speech playback controller: subclasses supply play, stop, pause and
 * resume, and this class holds the shared playback state (segment queues, current segment,
 * chapter, pause flag) and routes system events to those calls. Audio focus changes go to
 * AudioFocusHandler, which reposts them to the main looper, resumes on gain and pauses with flag 1
 * on any of the three loss kinds. Headset and phone-call broadcasts go to HeadsetAndCallReceiver:
 * an unplug pauses with a dialog, ringing or off-hook pauses with flag 4, and idle resumes.
 * PauseDialog restarts play when confirmed and stops playback when closed without confirmation.
 */
package com.tencent.mtt.external.novel.base.tts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.QBDialog;
import com.tencent.mtt.base.ui.dialog.QBDialogBuilder;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelHostCallback;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.res.StringRes;

import java.util.LinkedList;

/**
 * 语音播放控制器抽象基类。
 */
public abstract class NVTTSControllerBase implements Handler.Callback, NovelHostCallback {

    /**
     * getCurrentType calls getState on this without a null check, so a subclass must set it before
     * that method or a phone-state broadcast can run.
     */
    protected TtsPlayer player;

    // 句子队列
    protected LinkedList<TtsSegment> segmentQueue = new LinkedList<TtsSegment>();

    // 当前播放的句子
    protected TtsSegment currentSegment = null;

    protected TtsSegment defaultSegment = new TtsSegment();

    // 当前章节的ID
    protected int chapterId = -1;

    // 当前的状态
    protected int state = 0;

    // 待发送的句子
    protected LinkedList<TtsSegment> pendingSegments = new LinkedList<TtsSegment>();

    protected long lastTickTime = 0;

    // 当前是否暂停状态
    protected boolean paused = false;

    // 播放器状态为0时使用的默认播放类型
    protected int defaultType = 0;

    protected int lastPauseReason = 0;

    protected boolean focusFlags[] = {true, true};

    protected PauseDialog pauseDialog = null;

    /**
     * Created with the controller but receives nothing until register() is called.
     */
    protected HeadsetAndCallReceiver headsetReceiver = new HeadsetAndCallReceiver();

    /**
     * Stays null here; a subclass creates it when it requests audio focus.
     */
    protected AudioFocusHandler audioFocusListener = null;

    /**
     * Bound to the main looper with this as callback, so messages sent through it reach
     * handleMessage on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper(), this);

    NovelContext host;

    protected NVTTSControllerBase(NovelContext host) {
        this.host = host;
    }

    protected abstract void play();

    protected abstract void stop(int stopReason);

    /**
     * 外部调用接口。
     */
    public abstract void pause(final int pauseFlag, final int message, final int ok);

    /**
     * 内部接口，简化调用
     */
    protected void pauseWithFlag(int pauseFlag) {
        // Flag 3 needs real message and button resources, and this shortcut would pass zeros, so
        // it is rejected instead of forwarded.
        if (pauseFlag == 3) {
            throw new IllegalArgumentException("PAUSE_SHOW_DIALOG请调用pause(int pauseFlag, int message, int ok)");
        }
        pause(pauseFlag, 0, 0);
    }

    protected abstract void resume();

    /**
     * Reads the player state and falls back to defaultType only when the state is 0; for example,
     * state 0 with defaultType 2 gives 2, and state 1 gives 1. The receiver ignores phone-state
     * changes while this returns 0.
     */
    protected int getCurrentType() {
        int type = player.getState();
        if (type == 0) {
            // 播放器状态为0时使用默认类型
            type = defaultType;
        }
        return type;
    }

    @Override
    public NovelContext getNovelContext() {
        return host;
    }

    protected class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener, Handler.Callback {

        Handler handler;

        /**
         * Handling focus changes through a main-looper handler means resume and pause run on the
         * main thread, whatever thread delivers the change.
         */
        public AudioFocusHandler() {
            this.handler = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // The focus change constant becomes msg.what, so handleMessage can switch on it
            // directly.
            handler.obtainMessage(focusChange).sendToTarget();
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Focus values other than the ones listed are ignored, but the message is still
            // reported as handled.
            switch (msg.what) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    resume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    pauseWithFlag(1);
                    break;
                }
            }
            return true;
        }

    }

    protected class HeadsetAndCallReceiver extends BroadcastReceiver {

        /**
         * Remembers which Activity the receiver was registered on, so unregister uses the same
         * one; null means not registered.
         */
        Activity registeredActivity = null;
        /**
         * Baseline headset state, so only a real plug or unplug transition acts.
         */
        boolean headsetOn = false;

        public HeadsetAndCallReceiver() {

        }

        /**
         * The headset state is read before registering, so the sticky headset intent delivered on
         * registration matches the baseline and does not pause playback.
         */
        public void register() {
            // 如果本来是耳机状态，那么没变化不触发。
            AudioManager am = (AudioManager) AppContext.getInstance().getSystemService(Context.AUDIO_SERVICE);
            headsetOn = am.isWiredHeadsetOn();
            LogUtils.t("NovelTTSControllerBase", "install() mHeadsetOn[" + headsetOn + "]");

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // If no Activity exists for the proxy window, the receiver stays unregistered and no
            // broadcasts arrive.
            Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
            if (activity != null) {
                try {
                    // registeredActivity is recorded whether or not a sticky headset intent was
                    // returned, so unregister always finds it. Any exception from registering is
                    // ignored.
                    activity.registerReceiver(this, filter);
                    registeredActivity = activity;
                } catch (Throwable e) {
                }
            }
        }

        /**
         * The field is cleared before unregistering, so a second call does nothing.
         */
        public void unregister() {
            Activity activity = registeredActivity;
            registeredActivity = null;
            if (activity != null) {
                activity.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.t("NovelTTSControllerBase", "onReceive(intent=" + intent + ") extras=" + intent.getExtras());
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (!intent.hasExtra("state"))
                    return;
                // A nonzero "state" extra means a headset is plugged in; for example, 1 gives on =
                // true.
                boolean on = intent.getIntExtra("state", 0) != 0;
                // Only an unplug leads to the pause dialog; a plug-in just updates headsetOn.
                if (on != headsetOn) {
                    if (!on) {
                        // 有耳机插入不弹窗~~~
                        pause(3, StringRes.ttsHeadsetUnpluggedMessage, StringRes.ttsHeadsetUnpluggedOk);
                    }
                    headsetOn = on;
                }
            } else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    && getCurrentType() != 0) {
                TelephonyManager tm = (TelephonyManager) AppContext.getInstance()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Reads the current call state from TelephonyManager rather than from the intent's
                // extras.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 空闲状态才允许恢复播放
                        resume();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        pauseWithFlag(4);
                        break;
                }
            }
        }

    }

    /**
     * Built and shown at once by its constructor. A click on the button with id 100, which the log
     * labels positive, restarts play; closing it any other way stops playback, shows a toast and
     * reports a stop stat.
     */
    public static class PauseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

        // 未点击确认按钮时为true，对话框关闭时据此停止播放
        boolean notConfirmed = true;

        NVTTSControllerBase controller;

        QBDialog dialog;

        public PauseDialog(NVTTSControllerBase controller, String title, String bodyStr, String okStr) {
            LogUtils.t("NovelTTSPauseDialog",
                    "NVTTSPauseDialog(" + controller + ", " + title + ", " + bodyStr + ", " + okStr + ")");
            this.controller = controller;
            QBDialogBuilder builder = new QBDialogBuilder();
            builder.setMessage(bodyStr, 1);
            builder.setPositiveButton(okStr, 3);
            builder.setTitle(title);

            dialog = builder.create();
            dialog.setOnButtonClickListener(this);
            dialog.setOnDismissListener(this);
            dialog.show();
        }

        /**
         * The controller is dropped before dismissing, so the onDismiss that follows finds no
         * controller and skips the stop, toast and stat.
         */
        public void release() {
            controller = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onClick(View v) {
            // Any click dismisses the dialog, but only id 100 confirms and calls play.
            if (v.getId() == 100) {
                LogUtils.t("NovelTTSPauseDialog", "onClick(BTN_ID_POSITIVE)");
                // Cleared before dismiss so that onDismiss does not stop the playback that play()
                // just started.
                notConfirmed = false;
                if (controller != null) {
                    controller.play();
                }
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Takes a local copy and clears the fields, so a repeated dismiss callback cannot stop
            // playback twice.
            NVTTSControllerBase controller = this.controller;
            this.controller = null;
            this.dialog = null;
            if (notConfirmed) {
                LogUtils.t("NovelTTSPauseDialog", "onCanceled");
                if (controller != null) {
                    ToastUtils.show(StringRes.ttsStoppedTip, 1);
                    // The stop is reported with l2_code 104 and the controller's novel context
                    // before stop(0) runs.
                    TtsStatHandler.getInstance().put("l2_code",
                            104).reportStop(1, controller.getNovelContext());
                    controller.stop(0);
                }
            }
        }

    }
}
