/*
 * Turns a stream of text segments into continuous speech by synthesizing ahead into a ring of five
 * cache slots while the slot at playIndex plays; each slot has its own wav file and MediaPlayer.
 * All real work runs on one Handler looper. The public start, pause, resume, stop and destroy
 * calls check and set state on the caller's thread and then post a message, and synthesizer and
 * player callbacks are also turned into messages. cycle is the hub: it starts playback when the
 * play slot is ready and gives the synth slot the next segment from nextParagraph, which pulls,
 * splits and merges segments from the PlaybackCallback. Each finished synthesis or playback fills
 * or frees a slot and calls cycle again, so a slot goes 0 free, 1 synthesizing, 2 written, 3
 * ready, 4 playing, then back to 0. Calls must follow start, any pause/resume pairs, then stop
 * before another start or destroy.
 */
package com.tencent.mtt.external.novel.base.tts;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The synthesizer's onResult and onError only post messages, and player completions post
 * MSG_ALL_FINISHED, so slot indices move only on the handler thread.
 */
public class TtsPlayer implements MediaPlayer.OnCompletionListener, NovelTtsSynthesizer.SynthesizerCallback {
    // 缓存音频文件的目录
    final File cacheDir;

    // 语音合成器，在子线程中创建和使用
    NovelTtsSynthesizer synthesizer;

    // 是否使用女声
    boolean femaleVoice = true;

    // 播放事件回调
    final PlaybackCallback listener;

    // 非主线程Handler
    PlayerHandler handler = null;

    // 尚未合成的段落队列，及时地补充，以免耗尽
    LinkedList<TtsSegment> paragraphQueue = new LinkedList<TtsSegment>();

    // 是否还没收到第一段正文
    boolean noTextYet = true;

    // 缓存块数量
    static final int CACHE_SIZE = 5;

    // 单次合成允许的最大文字数量
    static final int SYNTH_UNIT = 100;

    // 缓存队列各缓存块的状态
    // 0 空闲，1 合成中，2 已合成待准备，3 待播放，4 播放中
    final int[] cacheStates = new int[CACHE_SIZE];

    // 各缓存块对应的文字段落
    final TtsSegment[] paragraphs = new TtsSegment[CACHE_SIZE];

    // 各缓存块的播放器
    final MediaPlayer[] players = new MediaPlayer[CACHE_SIZE];

    // 本地缓存文件的位置
    final File[] cacheFiles = new File[CACHE_SIZE];

    // 合成进程的缓存索引
    int synthIndex = 0;

    // 合成失败的重试次数
    int retryCount = 0;

    // 播放进程的缓存索引
    int playIndex = 0;

    // 当前播放音频段落的总时长
    int playDuration = 0;

    // 播放器状态，0停止，1暂停，2播放
    int state = 0;

    // 统计语音合成、语音播放滞后情况，只统计章节初次播放时的滞后
    boolean synthDelayPending = true;
    /**
     * Set back to true by startAsync and cleared by startPlayback after the first successful
     * playFile, so play_delay is marked once per start, as synth_delay is in onResult.
     */
    boolean playDelayPending = true;

    // 最后播放完成的正文段落
    TtsSegment lastFinished = null;

    // 最后一次播放完成的MediaPlayer，防止重复进入
    MediaPlayer lastCompletedPlayer = null;

    // 小说模块上下文，用于获取缓存目录
    final NovelContext context;

    // 匹配结尾处被截断的单词及其前面的分隔符
    static final Pattern wordTailPattern = Pattern.compile("\\W\\w*$");


    // 统一合成和播放流程，通过合成完毕这一回调触发播放流程
    // 目标是提前合成后续若干音频段放入缓存，同时播放当前段落
    // 待合成-合成完毕-待放音-播放完毕-释放缓存放回合成队列
    public TtsPlayer(PlaybackCallback listener, NovelContext context) {
        // The cache directory comes from the context's storage; MSG_INIT is queued before any
        // message a later start posts, so the synthesizer and players exist by the time startAsync
        // runs on the same looper.
        this.context = context;
        cacheDir = this.context.storage.getDir(".nvtts");
        this.listener = listener;
        // handleMessage, cycle and every method ending in Async run on this looper's thread; the
        // public control methods only post to it.
        handler = new PlayerHandler(BrowserExecutorSupplier.getLooperForRunShortTime());
        LogUtils.t("NovelTTSPlayer", "运行线程id=" + handler.getLooper().getThread().getId());
        handler.obtainMessage(PlayerHandler.MSG_INIT).sendToTarget();
    }

    /**
     * Runs once, from MSG_INIT. Slot i gets a MediaPlayer on the music stream with this object as
     * completion listener, and the file i.wav in cacheDir; a slot keeps its file until
     * checkPlayerPosition swaps files between slots.
     */
    void initPlayers() {
        synthesizer = new NovelTtsSynthesizer(this, context);
        for (int i=0; i<CACHE_SIZE; i++){
            try {
                players[i] = new MediaPlayer();
                players[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
                players[i].setOnCompletionListener(this);
                cacheFiles[i] = new File(cacheDir, i + ".wav");
                LogUtils.t("NovelTTSPlayer", "player["+i+"]=" + players[i]);
            } catch (Exception e) {
                break;
            }
        }

        // Any failure creating the .nomedia marker is ignored; nothing else in the class reads it.
        try {
            // 媒体播放器不要扫描缓存音频
            File nomedia = new File(cacheDir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Throwable e) { }
    }

    /**
     * Moves a slot index around the ring; for example 4 becomes 0 with CACHE_SIZE 5.
     */
    static int nextIndex(int currentIndex) {
        return (currentIndex + 1) % CACHE_SIZE;
    }

    /** 错误回调 */
    @Override
    public void onError(int errorCode) {
        // Reached from the synthesizer and from cycle when synthesize returns nonzero; the code
        // travels as arg1 so onSynthErrorAsync handles it on the handler thread.
        LogUtils.t("NovelTTSPlayer", "我合成语音出错了 error_code=" + errorCode);
        handler.obtainMessage(PlayerHandler.MSG_SYNTH_ERROR, errorCode, 0).sendToTarget();
    }

    // 合成出错时调用，稍后重试或跳过该段
    void onSynthErrorAsync(int errorCode) {
        // Only an error for the slot still in state 1 counts; any other is logged as unexpected
        // and changes nothing.
        if (cacheStates[synthIndex] == 1 && paragraphs[synthIndex] != null) {
            // Trace for one segment: the first error takes retryCount from 0 to 1 and the second
            // from 1 to 2, and both are retried. A third error with code -202 keeps retryCount at
            // 2 and retries again. Any other code resets it to 0, so cycle polls the next segment
            // and this one is skipped.
            if (retryCount < 2) {
                retryCount++;
                LogUtils.t("NovelTTSPlayer", "OnGetError="+errorCode+", 段落"+paragraphs[synthIndex]+"重试第"+retryCount+"次");
            } else if (errorCode == -202) {
                // 微信SDK返回TTS_START_ERROR，休息片刻再重试
                LogUtils.t("NovelTTSPlayer", "微信SDK返回TTS_START_ERROR，等一下再重试合成:"+paragraphs[synthIndex]);

            } else {
                LogUtils.t("NovelTTSPlayer", "OnGetError="+errorCode+", 跳过这一段"+paragraphs[synthIndex]+"继续合成后续段落");
                retryCount = 0;
            }
            // Freeing the slot lets the delayed cycle refill it: retryCount above 0 makes cycle
            // reuse paragraphs[synthIndex], and 0 makes it take a new segment.
            cacheStates[synthIndex] = 0;
            logQueueState();
            handler.sendMessageDelayed(handler.obtainMessage(PlayerHandler.MSG_CYCLE), 500);
        } else {
            LogUtils.t("NovelTTSPlayer", "onSynthErrorAsync: 预期之外的合成事件");
            logQueueState();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 同一个播放器的完成回调可能重复到达，记住上一次完成的播放器以免重复处理
        LogUtils.t("NovelTTSPlayer", "onCompletion mp="+mp+" mState="+state+" mPreviousCompletion="+lastCompletedPlayer);
        // State 0 drops completions that arrive after stop; the same player twice in a row is a
        // duplicate event.
        if (state == 0 || mp == lastCompletedPlayer) {
            return;
        }

        TtsSegment paragraph = paragraphs[playIndex];
        int cacheState = cacheStates[playIndex];
        LogUtils.t("NovelTTSPlayer", "onCompletion +++++++ cacheState="+cacheState+" "+paragraph);
        // Only the slot that cycle marked as playing (4) is reported; the slot itself is freed
        // later, in onCompletionAsync.
        if (paragraph != null && cacheState == 4) {
            lastCompletedPlayer = mp;
            listener.onParagraphPlayed(paragraph);
            // lastFinished tracks only text segments; cycle compares its id with the next text
            // segment's to decide on the 300 ms delay.
            if (paragraph.type == 0) lastFinished = paragraph;
            if (paragraph.type == 0) {
                TtsStatHandler.getInstance().add("char_num", paragraph.content.length()).add("play_num", null);
            } else if (paragraph.type == 2) {
                TtsStatHandler.getInstance().add("chp_num", null);
            }

            // Removing any queued MSG_ALL_FINISHED first keeps at most one pending at a time.
            handler.removeMessages(PlayerHandler.MSG_ALL_FINISHED);
            handler.obtainMessage(PlayerHandler.MSG_ALL_FINISHED, paragraph).sendToTarget();
        }
        LogUtils.t("NovelTTSPlayer", "onCompletion ------- " + paragraph);
    }

    /**
     * Arrays.asList on an int[] yields a one-element list holding the array, so deepToString is
     * what prints the values, for example [[4, 3, 1, 0, 0]].
     */
    void logQueueState() {
        LogUtils.t("NovelTTSPlayer", "queue.size=" + paragraphQueue.size()
                +" cache=" + Arrays.deepToString(Arrays.asList(cacheStates).toArray())
                +" play=" + playIndex + ":" + paragraphs[playIndex]
                +" synth=" + synthIndex + ":" + paragraphs[synthIndex]);
    }

    /**
     * Dispatches each message to the matching TtsPlayer method on the given looper. The voice
     * flag, audio bytes or finished segment ride in obj, and the error code or success flag rides
     * in arg1.
     */
    class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        static final int MSG_INIT = 6;

        static final int MSG_START = 1;
        static final int MSG_PAUSE = 2;
        static final int MSG_RESUME = 3;
        static final int MSG_STOP = 4;
        static final int MSG_DESTROY = 5;

        static final int MSG_ALL_FINISHED = 11;
        static final int MSG_SYNTH_ERROR = 12;
        static final int MSG_GET_SPEECH = 13;
        static final int MSG_CYCLE = 14;
        static final int MSG_PLAY = 15;
        static final int MSG_SYNTH_FINISHED = 16;
        static final int MSG_CHECK_POSITION = 21;

        /**
         * Drops only scheduling and playback messages. Control messages and messages already
         * carrying results stay queued, and cycle's state check keeps those results from starting
         * playback or new synthesis after a stop.
         */
        public void cancelPendingMessages() {
            int[] msgList = {MSG_GET_SPEECH,MSG_CYCLE,MSG_PLAY,MSG_CHECK_POSITION};
            for (int msg : msgList) {
                removeMessages(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    TtsPlayer.this.initPlayers();
                    break;

                case MSG_START:
                    TtsPlayer.this.startAsync((Boolean) msg.obj);
                    break;

                case MSG_PAUSE:
                    TtsPlayer.this.pauseAsync();
                    break;

                case MSG_RESUME:
                    TtsPlayer.this.resumeAsync();
                    break;

                case MSG_STOP:
                    TtsPlayer.this.stopAsync();
                    break;

                case MSG_DESTROY:
                    TtsPlayer.this.destroyAsync();
                    break;

                case MSG_SYNTH_ERROR:
                    TtsPlayer.this.onSynthErrorAsync(msg.arg1);
                    break;

                case MSG_GET_SPEECH:
                    TtsPlayer.this.onGetResultAsync((byte[]) msg.obj);
                    break;

                case MSG_PLAY:
                    startPlayback();
                    break;

                case MSG_CYCLE:
                    TtsPlayer.this.cycle();
                    break;

                case MSG_ALL_FINISHED:
                    TtsPlayer.this.onCompletionAsync((TtsSegment) msg.obj);
                    break;

                case MSG_SYNTH_FINISHED:
                    TtsPlayer.this.onSynthFinished(msg.arg1 != 0);
                    break;

                case MSG_CHECK_POSITION:
                    TtsPlayer.this.checkPlayerPosition();
                    break;

                default:
                    break;
            }
        }

        /**
         * On success it marks play_delay once per start. It restarts position polling only when
         * the current segment carries a merge point, that is when 0 < merge[0] < merge[1].
         */
        void startPlayback() {
            // 启动播放器失败就报完成，自动进入下一段合成和播放流程
            if (TtsPlayer.this.playFile()) {
                if (TtsPlayer.this.playDelayPending) {
                    TtsPlayer.this.playDelayPending = false;
                    TtsStatHandler.getInstance().markTime("play_delay");
                }
                // Removing before sending keeps a single polling chain for each segment that is
                // played.
                removeMessages(MSG_CHECK_POSITION);
                TtsSegment paragraph = paragraphs[playIndex];
                if (paragraph.merge[0] > 0 && paragraph.merge[0] < paragraph.merge[1]) {
                    LogUtils.t("NovelTTSPlayer", "启动MSG_CHECK_POSITION paragraph="+paragraph);
                    sendEmptyMessage(MSG_CHECK_POSITION);
                }
            } else {
                TtsPlayer.this.onCompletion(players[playIndex]);
            }
        }
    }

    // === handleMessage以及以Async为后缀的方法均工作在子线程中 ===

    public void start(boolean useFemale) {
        // 必须停止了以后才能重新开始
        if (state != 0) {
            new IllegalStateException("当前状态=" + state).printStackTrace();
            return;
        }
        // State is set on the caller's thread before posting, so cycle on the handler thread
        // already sees 2 when startAsync calls it.
        state = 2;
        LogUtils.t("NovelTTSPlayer", "我被启动了");

        // 所有参数可以此时重新设定
        handler.obtainMessage(PlayerHandler.MSG_START, useFemale).sendToTarget();
    }

    // 每次播放前重置状态
    void startAsync(boolean useFemale) {
        femaleVoice = useFemale;

        paragraphQueue.clear();

        retryCount = 0;
        // Slot states and indices are reset, but the MediaPlayers and files are kept; each one is
        // reset and rewritten when its slot is next synthesized.
        Arrays.fill(cacheStates, 0);
        Arrays.fill(paragraphs, null);
        synthIndex = 0;
        playIndex = 0;
        noTextYet = true;

        // A null cacheDir is logged with a free space of -1.
        String path = cacheDir == null ? "" : cacheDir.getAbsolutePath();
        LogUtils.t("NovelTTSPlayer", "startAsync(femaleVoice["+useFemale+"]) mCacheDir["+ path
                + "] freeSpace["+ (TextUtils.isEmpty(path) ? -1L : FileUtils.getSdcardFreeSpace(path))+"]");

        logQueueState();
        synthDelayPending = true;
        playDelayPending = true;
        lastFinished = null;
        lastCompletedPlayer = null;

        // With every slot free, cycle asks nextParagraph, which pulls the first segments from the
        // callback.
        cycle();
    }

    public void pause() {
        // 只有播放状态才能暂停
        if (state != 2) {
            new IllegalStateException("当前状态=" + state).printStackTrace();
            return;
        }
        state = 1;

        try {
            // Logs up to five caller frames starting at index 2; if that fails, only a plain
            // message is logged.
            StringBuilder buffer = new StringBuilder("我被暂停了: ");
            // 跳过getStackTrace和pause的堆栈
            StackTraceElement []elements = Thread.currentThread().getStackTrace();
            for (int i=2,j=0;j<5&&i<elements.length;i++,j++) {
                buffer.append("\nat ").append(elements[i].toString());
            }
            LogUtils.t("NovelTTSPlayer", buffer.toString());
        } catch (Throwable ignore) {
            LogUtils.t("NovelTTSPlayer", "我被暂停了");
        }
        // startPlayback, run by a delayed MSG_PLAY, does not check state, so a MSG_PLAY queued
        // ahead of MSG_PAUSE could otherwise start a player after the pause.
        handler.removeMessages(PlayerHandler.MSG_CYCLE);
        handler.removeMessages(PlayerHandler.MSG_PLAY);

        handler.obtainMessage(PlayerHandler.MSG_PAUSE).sendToTarget();
    }

    void pauseAsync() {
        LogUtils.t("NovelTTSPlayer", "pauseAsync +++++++");
        // Only a playing slot has a player to pause. A synthesis already running still finishes,
        // and its slot waits in state 3 because cycle does nothing while paused.
        if (cacheStates[playIndex] == 4) {
            MediaPlayer player = players[playIndex];
            if (player.isPlaying()) {
                player.pause();
            }
            int pos = player.getCurrentPosition();
            LogUtils.t("NovelTTSPlayer", "pauseAsync: duration="+player.getDuration()
                    +" pos="+pos+" loop="+player.isLooping());
        }
        handler.removeMessages(PlayerHandler.MSG_CYCLE);
        handler.removeMessages(PlayerHandler.MSG_PLAY);
        LogUtils.t("NovelTTSPlayer", "pauseAsync -------");
    }

    public void resume() {
        // 当前状态必须为暂停才能恢复
        if (state != 1) {
            new IllegalStateException("当前状态=" + state).printStackTrace();
            return;
        }
        state = 2;
        LogUtils.t("NovelTTSPlayer", "我被恢复了");
        handler.obtainMessage(PlayerHandler.MSG_RESUME).sendToTarget();
    }

    void resumeAsync() {
        // If the play slot was not playing, nothing is resumed here, and cycle picks up whatever
        // slot is ready.
        if (cacheStates[playIndex] == 4) {
            MediaPlayer mp = players[playIndex];
            LogUtils.t("NovelTTSPlayer", "resumeAsync: duration="+mp.getDuration()
                    +" pos="+mp.getCurrentPosition()+" loop="+mp.isLooping());

            // 时长超过一小时视为异常，直接按播放完成处理
            if (mp.getDuration() < 3600000) {
                // 重新通知该段落正在播放
                TtsSegment paragraph = paragraphs[playIndex];
                if (paragraph != null) {
                    listener.onParagraphDone(paragraph);
                }
                // playFile calls start only when the player is not already playing, so a paused
                // player continues from its position; this also restarts merge-point polling.
                handler.startPlayback();
            } else {
                onCompletion(mp);
            }
        }

        // 恢复合成与播放循环
        cycle();
    }

    public void stop() {
        // 已停止时不能再次停止
        if (state == 0) {
            new IllegalStateException("当前状态=" + state).printStackTrace();
            return;
        }
        state = 0;
        LogUtils.t("NovelTTSPlayer", "我被停止了");
        // Pending scheduling messages are cleared here and again in stopAsync, since more can be
        // posted between the two.
        handler.cancelPendingMessages();
        handler.obtainMessage(PlayerHandler.MSG_STOP).sendToTarget();
    }

    void stopAsync() {
        LogUtils.t("NovelTTSPlayer", "stopAsync");
        // Slot states are left as they are here; startAsync clears them on the next start.
        synthesizer.stop();
        for (MediaPlayer player : players) {
            // Only players that are playing are stopped; prepared or paused ones are left
            // unchanged.
            if (player.isPlaying()) {
                player.stop();
            }
        }
        handler.cancelPendingMessages();
    }

    public void destroy() {
        // 只有停止状态才能销毁
        if (state != 0) {
            new IllegalStateException("当前状态=" + state).printStackTrace();
            return;
        }
        LogUtils.t("NovelTTSPlayer", "我被销毁了");
        handler.cancelPendingMessages();
        handler.obtainMessage(PlayerHandler.MSG_DESTROY).sendToTarget();
    }

    void destroyAsync() {
        LogUtils.t("NovelTTSPlayer", "destroyAsync");
        // Releases every player and deletes the slot files; initPlayers runs only from the
        // constructor, so the released players are not recreated.
        synthesizer.shutdown();
        for (MediaPlayer player : players) {
            player.release();
        }
        handler.cancelPendingMessages();
        for (File file : cacheFiles) {
            if (file != null) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    public int getState() {
        return state;
    }

    public TtsSegment getCurrentParagraph() {
        // Stores the play slot's current position in the segment's seek field. onGetResultAsync
        // passes that value to seekTo when a segment is prepared, so if this same object comes
        // back through onParagraphsLoaded, playback starts mid-segment.
        MediaPlayer player = players[playIndex];
        TtsSegment paragraph = paragraphs[playIndex];
        if (player != null && paragraph != null) {
            paragraph.seek = player.getCurrentPosition();
        }
        return paragraph;
    }

    /**
     * Polls a playing text segment that carries a merge point. Once playback passes that point, it
     * moves the player to the slot two ahead, so the appended words keep sounding while the queue
     * advances.
     */
    void checkPlayerPosition() {
        // 仅在播放含合并段落的正文时，到达合并点后切换到已合成好的下一段播放器
        if (getState() != 2) {
            LogUtils.t("NovelTTSPlayer", "checkPlayerPosition() 已经没有在播放了");
            return; // 不在播放状态就没别的事了
        } else if (cacheStates[playIndex] != 4) {
            LogUtils.t("NovelTTSPlayer", "checkPlayerPosition() 当前段落没有在播放");
            return;
        }

        TtsSegment paragraph = paragraphs[playIndex];
        if (paragraph == null || paragraph.type != 0
                || paragraph.merge[0] <= 0 || paragraph.merge[0] >= paragraph.merge[1]) {
            LogUtils.t("NovelTTSPlayer", "checkPlayerPosition() 当前段落数据异常或不应该虚拟翻页");
            return;
        }

        MediaPlayer player = players[playIndex];
        if (player == null) {
            LogUtils.t("NovelTTSPlayer", "checkPlayerPosition() 播放器异常");
            return;
        }

        int pos = player.getCurrentPosition();
        // playDuration is set by playFile. An unset duration or an out-of-range position ends
        // polling until the next startPlayback.
        if (pos < 0 || playDuration <= 0 || pos > playDuration) {
            LogUtils.t("NovelTTSPlayer", "checkPlayerPosition() 当前播放器状态异常");
            return;
        }

        // The switch point is scaled from the character merge position, one character early and at
        // least one second before the end. Example: with playDuration 20000 ms and merge [60,
        // 100], 20000*59/100 = 11800 and min(11800, 19000) = 11800. At pos 5000 the next poll
        // comes after max(80, 3400) = 3400 ms, so each poll halves the gap.
        int threshold = Math.min(playDuration * Math.max(1, paragraph.merge[0] - 1) / paragraph.merge[1], playDuration - 1000);
        if (pos < threshold) {
            handler.sendEmptyMessageDelayed(PlayerHandler.MSG_CHECK_POSITION, Math.max(80, (threshold - pos) / 2));
            return;
        }

        // Two ahead matches the queue order nextParagraph builds when the segments are adjacent:
        // the merged segment, then the type 1 segment, then the segment whose text was appended.
        int swapIndex = nextIndex(playIndex);
        swapIndex = nextIndex(swapIndex);
        // A slot in state 1 or 2 is still being synthesized, so it cannot be swapped. This branch
        // stops the current player, leaves the slots unchanged and goes on as if it had ended.
        if (cacheStates[swapIndex] != 3 && cacheStates[swapIndex] != 0) {
            LogUtils.t("NovelTTSPlayer", "checkPlayerPosition() 交换段落的状态不合适执行虚拟翻页 cachestate=" + cacheStates[swapIndex]);
            player.stop();
            TtsPlayer.this.onCompletion(player);
            return;
        } else if (paragraphs[swapIndex] == null || paragraphs[swapIndex].type != 0) {
            LogUtils.t("NovelTTSPlayer", "checkPlayerPosition() 没有可以交换的段落 " + paragraph + " -> " + paragraphs[swapIndex]);
            return;
        }
        LogUtils.t("NovelTTSPlayer", "checkPlayerPosition() 开始虚拟翻页 paragraph=" + paragraph + " players=" + player + "->" + players[swapIndex]);

        // 交换文件路径、MediaPlayer和缓存状态
        File file = cacheFiles[playIndex];
        cacheFiles[playIndex] = cacheFiles[swapIndex];
        cacheFiles[swapIndex] = file;

        players[playIndex] = players[swapIndex];
        players[swapIndex] = player;
        cacheStates[swapIndex] = 3;
        logQueueState();

        // 交换缓存区域，加载合成好的下一段
        TtsPlayer.this.onCompletion(players[playIndex]);
    }

    /** 一段播放完成，释放缓存块并进入下一段 */
    void onCompletionAsync(TtsSegment paragraph) {
        LogUtils.t("NovelTTSPlayer", "onCompletionAsync paragraph=" + paragraph);
        // The freed slot becomes a synth target once synthIndex reaches it; for example, with
        // playIndex 4 the slot is cleared and playIndex wraps to 0.
        cacheStates[playIndex] = 0;
        playIndex = nextIndex(playIndex);
        logQueueState();

        // 随时处理好下一段的播放。队列耗尽时由cycle里面负责加载队列
        cycle();
    }

    /**
     * Accepts state 1, for segments that need no synthesis (posted by cycle), and state 2, set by
     * onGetResultAsync once audio has arrived.
     */
    void onSynthFinished(boolean success) {
        if ((cacheStates[synthIndex] == 1 || cacheStates[synthIndex] == 2)
                && paragraphs[synthIndex] != null) {
            if (!success) {
                // 失败，重试这一段
                cacheStates[synthIndex] = 0;
                // A retryCount of 1 makes cycle re-request paragraphs[synthIndex] instead of
                // polling a new segment, and synthIndex stays where it is.
                retryCount = 1;
            } else {
                // Only success moves synthIndex, so at most one slot, the one at synthIndex, is in
                // state 1 or 2 at a time.
                cacheStates[synthIndex] = 3;
                synthIndex = nextIndex(synthIndex);
                retryCount = 0;
            }
            logQueueState();
            cycle();
        } else {
            logQueueState();
        }
    }

    // 合成结果：写入缓存文件并准备对应的播放器
    void onGetResultAsync(byte[] speech) {
        // Results for a slot no longer in state 1 are logged and dropped.
        if (cacheStates[synthIndex] == 1 && paragraphs[synthIndex] != null) {
            // 保存到本地文件
            LogUtils.t("NovelTTSPlayer", "onGetResultAsync +++++++ speech" + (speech==null ? "=null" : ".length=" + speech.length));
            TtsStatHandler.getInstance().add("synth_num", null);

            FileOutputStream fos = null;
            try {
                // 合成好了不算待合成，算是待播放
                cacheStates[synthIndex] = 2;
                logQueueState();

                // The slot's fixed file is overwritten by every synthesis; a write failure goes
                // through onSynthFinished(false), which frees the slot for a retry.
                fos = new FileOutputStream(cacheFiles[synthIndex]);
                fos.write(speech);
                fos.close(); fos = null;
            } catch (IOException e) {
                // 写缓存文件失败，重试这一段
                LogUtils.t("NovelTTSPlayer", "缓存音频数据异常\n" + e.toString() + "\n重试这一段" + paragraphs[synthIndex]);
                onSynthFinished(false);

                TtsStatHandler.getInstance().put("ext_msg", "write@" + e.toString());
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignore) { }
                }
            }
            LogUtils.t("NovelTTSPlayer", "onGetResultAsync ....... 10");

            // 准备播放器，异常则重试这一段
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacheFiles[synthIndex]);
                FileDescriptor fd = fis.getFD();
                // reset returns the reused player to idle so that a new data source can be set.
                players[synthIndex].reset();
                players[synthIndex].setDataSource(fd);
                // MediaPlayer allows the descriptor to be closed once setDataSource has returned,
                // so the stream is closed before prepare.
                fis.close(); fis = null;
                // prepare is synchronous, so the player is ready by the time onSynthFinished(true)
                // marks the slot 3.
                players[synthIndex].prepare();
                // 从段落记录的位置开始
                players[synthIndex].seekTo(paragraphs[synthIndex].seek);
            } catch (Exception e) {
                TtsStatHandler.getInstance().put("ext_msg", "player.prepare@" + e.toString());
                LogUtils.t("NovelTTSPlayer", "准备MediaPlayer异常\nexcp=" + e.toString() + "\n重试这一段" + paragraphs[synthIndex]);
                onSynthFinished(false);
                return;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignore) { }
                }
            }
            LogUtils.t("NovelTTSPlayer", "onGetResultAsync ....... 20");

            onSynthFinished(true);

            LogUtils.t("NovelTTSPlayer", "onGetResultAsync -------");
        } else {
            LogUtils.t("NovelTTSPlayer", "onGetResultAsync: 预期之外的合成事件 speech" + (speech == null ? "=null" : ".length=" + speech.length));
            logQueueState();
        }
    }

    /**
     * Records playDuration for checkPlayerPosition and starts the player only if it is not already
     * playing, so resume and the swapped-in player continue rather than restart. Any exception is
     * logged, stored in the stats and returned as false.
     */
    boolean playFile() {
        LogUtils.t("NovelTTSPlayer", "playFile +++++++");
        try {
            // 获得长度，状态开始播放
            MediaPlayer player = players[playIndex];
            playDuration = player.getDuration();
            LogUtils.t("NovelTTSPlayer", "playFile() duration=" + playDuration 
                    + " pos="+player.getCurrentPosition() + " playing="+player.isPlaying()
                    +" player="+player);
            if (!player.isPlaying()) {
                player.start();
            }
            return true;
        } catch (Exception e) {
            LogUtils.t("NovelTTSPlayer", "播放音频失败\n" + e.toString());
            TtsStatHandler.getInstance().put("ext_msg", "player.start@" + e.toString());
            return false;
        } finally {
            LogUtils.t("NovelTTSPlayer", "playFile -------");
        }
    }

    /** 合成与播放的主循环：播放已合成好的段落，并把空闲缓存块交给合成器 */
    void cycle() {
        // Runs only while playing, so pause and stop halt both new playback and new synthesis, and
        // resume or start must call it again.
        if (state != 2) {
            LogUtils.t("NovelTTSPlayer", "我的当前状态为" + state + "，不能继续循环缓冲或播放");
            return;
        }
        LogUtils.t("NovelTTSPlayer", "cycle +++++++");
        // Dropping a queued MSG_CYCLE avoids a second run when this call came through another
        // path.
        handler.removeMessages(PlayerHandler.MSG_CYCLE);

        // 处理播放：若有待播放的段落，则开始播放
        if (cacheStates[playIndex] == 3) {
            TtsSegment paragraph = paragraphs[playIndex];

            // A ready slot without a segment is treated as already played, which advances
            // playIndex.
            if (paragraph == null) {
                handler.removeMessages(PlayerHandler.MSG_ALL_FINISHED);
                handler.obtainMessage(PlayerHandler.MSG_ALL_FINISHED, paragraph).sendToTarget();
            } else {
                // 上一段正文与这一段的id不同时，稍等再播放；非正文段落直接按播放完成处理
                cacheStates[playIndex] = 4;
                listener.onParagraphDone(paragraph);
                if (paragraph.type == 0) {
                    if (lastFinished == null || lastFinished.id == paragraph.id) {
                        handler.startPlayback();
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(PlayerHandler.MSG_PLAY), 300);
                    }
                } else {
                    TtsPlayer.this.onCompletion(players[playIndex]);
                }
            }
        }

        LogUtils.t("NovelTTSPlayer", "cycle ....... 10");

        // 处理合成：若空闲，则取下一段（或重试当前段）请求合成
        if (cacheStates[synthIndex] == 0) {
            // Fills at most one slot per call. The next slot is filled when onSynthFinished calls
            // cycle again, so segments are synthesized one at a time until synthIndex meets a slot
            // that is still ready or playing.
            TtsSegment paragraph = (retryCount > 0) ? paragraphs[synthIndex] : nextParagraph();
            if (paragraph != null) {
                paragraphs[synthIndex] = paragraph;
                cacheStates[synthIndex] = 1;
                // Non-text segments skip synthesis and are confirmed by a posted
                // MSG_SYNTH_FINISHED with success 1, so onSynthFinished runs after this cycle
                // returns.
                if (paragraph.type != 0) {
                    // 非正文段落不需要合成
                    handler.obtainMessage(PlayerHandler.MSG_SYNTH_FINISHED, 1, 0).sendToTarget();
                } else {
                    int ret = synthesizer.synthesize(paragraph.content, false, femaleVoice);
                    if (ret != 0) {
                        // An uninitialized synthesizer is reported to the listener, and the loop
                        // stops without rescheduling; other nonzero results take the normal error
                        // and retry path.
                        if (!synthesizer.isInitialized()) {
                            // 初始化失败，系统无法合成语音
                            listener.onError(ResourceUtils.getString(StringRes.tts_init_failed));
                            return;
                        }
                        onError(ret);
                    }
                }
            }
        }
        logQueueState();

        // 处理尾部：任一缓存块不空闲就不用等待
        LogUtils.t("NovelTTSPlayer", "cycle -------");
        // Any busy slot means a later callback will call cycle again, so no timer is needed.
        for (int state : cacheStates) {
            if (state != 0) {
                return;
            }
        }

        // 所有缓存块都空闲，稍后再拉取段落
        handler.sendMessageDelayed(handler.obtainMessage(PlayerHandler.MSG_CYCLE), 1000);
        LogUtils.t("NovelTTSPlayer", "我没有收到新数据，等待一会儿再重新拉取分段信息");
    }

    // 从队列头部弹出一段，队列快耗尽时先从回调拉取新段落
    TtsSegment nextParagraph() {
        // Refills only when the queue is empty or holds exactly a text segment followed by a type
        // 1 segment. The merge pass below can then join that text segment with text that arrives
        // in the new batch.
        int queueSize = paragraphQueue.size();
        boolean needMore = false;

        // 队列空了，或者只剩一段正文和一段类型1的段落，就拉取
        if (queueSize == 0) {
            needMore = true;
        } else if (queueSize == 2 && paragraphQueue.getFirst().type == 0
                && paragraphQueue.getLast().type == 1) {
            needMore = true;
        }

        if (needMore) {
            LinkedList<TtsSegment> fetchedParagraphs = new LinkedList<TtsSegment>();
            // The callback fills the given list. If it stays empty, the queue is unchanged, poll
            // returns null, and cycle synthesizes nothing.
            listener.onParagraphsLoaded(fetchedParagraphs);
            LogUtils.t("NovelTTSPlayer", "拉取到了"+fetchedParagraphs.size()+"个新段落");

            for (TtsSegment paragraph = fetchedParagraphs.poll(); paragraph != null; paragraph = fetchedParagraphs.poll()) {
                // Type 2 segments are always queued; type 1 segments are queued only after some
                // text has been fetched and while the queue is not empty.
                if (paragraph.type == 2) {
                    paragraphQueue.add(paragraph);
                } else if (paragraph.type == 1) {
                    if (!noTextYet && !paragraphQueue.isEmpty()) {
                        paragraphQueue.add(paragraph);
                    }
                } else {
                    // 过长的段落按SYNTH_UNIT拆分，尽量在单词边界处断开
                    if (paragraph.content.length() > SYNTH_UNIT) {
                        LogUtils.t("NovelTTSPlayer", "段落"+paragraph+"文字太长，需要拆分 SYNTH_UNIT="+SYNTH_UNIT);
                        int offset = 0;
                        while (offset < paragraph.content.length()) {
                            String head = paragraph.content.substring(offset, Math.min(offset + SYNTH_UNIT, paragraph.content.length()));

                            // 在结尾被截断的单词之前断开
                            Matcher matcher = wordTailPattern.matcher(head);
                            if (matcher.find()) {
                                int index = matcher.start() + 1;
                                if (index > 0 && index < head.length()) {
                                    head = head.substring(0, index);
                                }
                            }
                            offset += head.length();

                            // Slices made only of non-word characters or whitespace are dropped,
                            // and offset has already moved past them.
                            if (!head.matches("(\\W|\\s)+")) {
                                TtsSegment slice = new TtsSegment().copyFrom(paragraph);
                                slice.content = head;
                                paragraphQueue.add(slice);
                            }
                        }
                    } else if (!paragraph.content.matches("(\\W|\\s)+")) {
                        // 只含符号和空白的段落不合成
                        paragraphQueue.add(paragraph);
                    }
                }
                // noTextYet flips on the first fetched text segment, even if its content was
                // dropped.
                if (paragraph.type == 0) noTextYet = false;
            }

            LogUtils.t("NovelTTSPlayer", "合成队列实际新增" + (paragraphQueue.size() - queueSize) + "个段落");

            // 从队尾向前，把中间隔着一个类型1段落的相邻正文段落合并合成，并记录合并位置
            TtsSegment prev = null;
            LinkedList<TtsSegment[]> mergedPairs = new LinkedList<TtsSegment[]>();
            int lastType = 0;
            // Scanning from the tail, prev is the nearest later text segment and lastType is the
            // type of the segment right after current. Example: current ends in "hel" with 80
            // characters, then comes a type 1 segment, then prev "lo world" with 8. current
            // becomes 88 characters with merge [80, 88], and prev stays queued on its own.
            for (int k=paragraphQueue.size()-1; k>=0; k--) {
                TtsSegment current = paragraphQueue.get(k);
                if (current.type != 0 || TextUtils.isEmpty(current.content)) {
                    lastType = current.type;
                    continue;
                }

                // Merging needs a word that runs across the boundary, meaning current ends and
                // prev starts with a word character, and a total of at most 500 characters,
                // counting text already appended to prev.
                if (prev != null && lastType == 1
                        && current.content.matches(".+\\w$") && prev.content.matches("^\\w.*")
                        && current.content.length()+prev.content.length() <= 500) {
                    current.merge[0] = current.content.length();
                    current.content += prev.content;
                    current.merge[1] = current.content.length();
                    mergedPairs.addFirst(new TtsSegment[] {current, prev});
                }
                prev = current;
                lastType = current.type;
            }

            // 把合并位置传给被合并的段落
            for (TtsSegment[] mergeItems : mergedPairs) {
                TtsSegment tail, head;
                tail = mergeItems[1];
                head = mergeItems[0];
                // When the appended segment was itself merged, its merge point is shifted by the
                // head's and its end is set to the head's end. Example: A 30, B 40 and C 20
                // characters merge as B+C and then A+B+C, giving B [40, 60] and A [30, 90]; B
                // becomes [70, 90].
                if (tail.merge[0] > 0) {
                    tail.merge[1] = head.merge[1];
                    tail.merge[0] = tail.merge[0] + head.merge[0];
                }
            }
        }

        // Returns null when the queue is still empty after a refill.
        return paragraphQueue.poll();
    }

    /** 媒体事件回调，均在播放线程中执行 */
    public interface PlaybackCallback {
        /**
         * Receives a display string; cycle calls it on the handler thread when the synthesizer is
         * not initialized.
         */
        void onError(String errorMessage);

        /**
         * Receives an empty list to fill with the next segments; nextParagraph calls it only when
         * the queue runs low.
         */
        void onParagraphsLoaded(List<TtsSegment> paragraphs);

        /**
         * Called when a segment's slot starts playing, before any 300 ms delay, and again on
         * resume.
         */
        void onParagraphDone(TtsSegment playingParagraph);

        /**
         * Called from onCompletion when a playing slot finishes, including right after a
         * merge-point swap.
         */
        void onParagraphPlayed(TtsSegment completedParagraph);
    }

    @Override
    public void onResult(byte[] speech) {
        // Only records the first-result delay and posts the bytes; all file and player work
        // happens in onGetResultAsync on the handler thread.
        LogUtils.t("NovelTTSPlayer", "onSynthResult speech" + (speech==null ? "=null" : ".length=" + speech.length));
        // 统计语音合成、语音播放滞后情况，只统计章节初次播放时的滞后
        if (synthDelayPending) {
            synthDelayPending = false;
            TtsStatHandler.getInstance().markTime("synth_delay");
        }
        
        handler.obtainMessage(PlayerHandler.MSG_GET_SPEECH, speech).sendToTarget();
    }
}
