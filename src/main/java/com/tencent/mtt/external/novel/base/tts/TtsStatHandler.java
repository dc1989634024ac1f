/*
 * Collects the statistics for one batch TTS session and reports them as a single "NovelTTS" event.
 * The public methods only post messages to a handler on a shared short-task looper, so stats,
 * startTime and stateCounts are touched on that thread in posting order. setBook must come first.
 * It creates the map with defaults and starts a 2-second sampling loop that counts lock-screen,
 * background and foreground time. Messages handled before setBook, or after reportStop, are
 * dropped because stats is null. reportStop computes the duration and the state shares,
 * URL-encodes two text fields, turns every value into a string, reports it and ends the session.
 */
package com.tencent.mtt.external.novel.base.tts;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * TTS的统计项采集与上报<br>
 */
public class TtsStatHandler extends Handler {
    private static TtsStatHandler instance = null;
    /**
     * Message codes, one per operation, dispatched in handleMessage.
     */
    final static int what_put = 1;
    final static int what_add = 2;
    final static int what_setBook = 3;
    final static int what_report_stop = 4;
    final static int what_markTime = 5;
    final static int what_update_background = 6;

    /**
     * Session start in milliseconds, set by setBook. It is the base for markTime offsets and
     * time_last, and is 0 outside a session.
     */
    long startTime = 0;
    HashMap<String, Object> stats = null;

    /**
     * Sample counters: index 0 is foreground, 1 is background, 2 is keyguard.
     */
    int[] stateCounts = new int[3];

    private TtsStatHandler() {
        super(BrowserExecutorSupplier.getLooperForRunShortTime());
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static TtsStatHandler getInstance() {
        if (null == instance) {
            instance = new TtsStatHandler();
        }
        return instance;
    }

    /**
     * 设置指定项的当前时间戳。<br>
     * 用于统计从起始时间到某个节点的时长<br>
     *
     * @param key 统计项key
     */
    public TtsStatHandler markTime(String key) {
        // The timestamp is taken when the method is called, not when the message is handled, so
        // queue delay does not shift the mark.
        obtainMessage(what_markTime, new Object[]{key, System.currentTimeMillis()}).sendToTarget();
        return this;
    }

    /**
     * 设置指定项的当前值。若原值已存在，将被新值替换
     *
     * @param key   统计项key
     * @param value 统计项值
     */
    public TtsStatHandler put(String key, Object value) {
        // A null value posts nothing, so the key keeps its previous value.
        if (value != null) {
            obtainMessage(what_put, new Object[]{key, value}).sendToTarget();
        }
        return this;
    }

    /**
     * 累计指定项的当前值。每次设置，将累加到原有值中<br>
     * 数值类型支持：Long Integer
     *
     * @param key   统计项key
     * @param delta 统计项值增量。若增量为null，将值+1
     */
    public TtsStatHandler add(String key, Object delta) {
        // A null delta is passed through and is handled as +1.
        obtainMessage(what_add, new Object[]{key, delta}).sendToTarget();
        return this;
    }

    /**
     * 设置TTS合成的对象。批量开始TTS前调用。将自动初始化统计数据<br>
     * 每次批量TTS结束时，需要调用
     *
     * @param bookId   书籍ID
     * @param bookName 书名
     */
    public TtsStatHandler setBook(String bookId, String bookName) {
        // The start message is posted before the two puts. The map therefore exists by the time
        // they are handled, because the handler keeps posting order.
        obtainMessage(what_setBook, System.currentTimeMillis()).sendToTarget();
        return put("book_id", bookId).put("book_name", bookName);
    }

    /**
     * TTS合成结束时，调用本方法上报统计项
     *
     * @param stopReason 合成结束原因
     * @param config     小说配置
     */
    public void reportStop(int stopReason, NovelContext config) {
        // These three puts are queued ahead of the report message, so they are included in the
        // report. The account name and voice type are read on the caller's thread.
        put("stop_reason", stopReason);
        put("account_name", AccountManager.getInstance().getAccountName());
        put("voice_type", config.settings.getVoiceType());
        obtainMessage(what_report_stop, System.currentTimeMillis()).sendToTarget();
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case what_put:
                if (msg.obj instanceof Object[] && stats != null) {
                    Object[] objs = (Object[]) msg.obj;
                    String key = (String) objs[0];
                    Object val = objs[1];
                    stats.put(key, val);
                }
                break;

            case what_add:
                if (msg.obj instanceof Object[] && stats != null) {
                    Object[] objs = (Object[]) msg.obj;
                    String key = (String) objs[0];
                    Object delta = objs[1];
                    Object val = stats.get(key);
                    // Only existing Integer or Long values change, and delta is cast to the stored
                    // type. For a missing key, val is null and null is stored. Example: chp_num 3
                    // with a null delta becomes 4.
                    if (delta == null) {
                        if (val instanceof Integer) {
                            val = (Integer) val + 1;
                        }
                        if (val instanceof Long) {
                            val = (Long) val + 1L;
                        }
                    } else {
                        if (val instanceof Integer) {
                            val = (Integer) val + (Integer) delta;
                        }
                        if (val instanceof Long) {
                            val = (Long) val + (Long) delta;
                        }
                    }
                    stats.put(key, val);
                }
                break;

            case what_setBook:
                // Ignored while a session is active. A second setBook keeps the old start time and
                // counters, but its book puts still overwrite book_id and book_name.
                if (msg.obj instanceof Long && stats == null) {
                    startTime = (Long) msg.obj;
                    stats = new HashMap<>();

                    // A -1 value means "not measured yet". markTime only fills keys that still
                    // hold -1L.
                    Object[][] defs = {
                            {"book_id", ""},
                            {"book_name", ""},
                            {"account_name", ""},
                            {"stop_reason", 0},
                            {"l2_code", 0},
                            {"ext_msg", ""},
                            {"time_last", -1L},
                            {"chp_num", 0},
                            {"char_num", 0},
                            {"synth_num", 0},
                            {"play_num", 0},
                            {"voice_type", 0},
                            {"nvtts_version", 1},
                            {"synth_delay", -1L},
                            {"play_delay", -1L},
                            {"background_percent", -1},
                            {"keyguard_percent", -1},
                    };
                    for (Object[] objs : defs) {
                        stats.put((String) objs[0], objs[1]);
                    }
                    Arrays.fill(stateCounts, 0);
                    // The first state sample is taken 2 seconds after the session starts.
                    sendMessageDelayed(obtainMessage(what_update_background), 2000);
                }
                break;

            case what_report_stop:
                if (msg.obj instanceof Long && stats != null) {
                    removeMessages(what_update_background);
                    Long endTime = (Long) msg.obj;
                    // Stored in whole seconds. Example: 125400 ms becomes 125.
                    long lasts = endTime - startTime;
                    stats.put("time_last", lasts / 1000);

                    int totalState = 0;

                    for (int stateCount : stateCounts) {
                        totalState += stateCount;
                    }
                    if (totalState > 0) {
                        // Shares are in basis points. Example: 6 background samples out of 30
                        // gives 6*10000/30 = 2000, which is 20.00%. If the session stops before
                        // any sample is taken, both values stay -1.
                        stats.put("background_percent", stateCounts[1] * 10000 / totalState);
                        stats.put("keyguard_percent", stateCounts[2] * 10000 / totalState);
                    }

                    try {
                        // Runs after every queued put, so late ext_msg values are encoded too. An
                        // encoding failure leaves the remaining values as they are.
                        String[] encodeVarKeys = {"ext_msg", "book_name"};
                        for (String encodeVarKey : encodeVarKeys) {
                            Object val = stats.get(encodeVarKey);
                            if (val instanceof String && !TextUtils.isEmpty((String) val)) {
                                stats.put(encodeVarKey, URLEncoder.encode((String) val, "UTF-8"));
                            }
                        }
                    } catch (Throwable ignored) {
                    }

                    // 上报数据
                    HashMap<String, String> realStats = new HashMap<>();
                    Set<Map.Entry<String, Object>> statset = stats.entrySet();
                    for (Map.Entry<String, Object> entry : statset) {
                        // Null values are reported as the string "null".
                        if (null == entry.getValue()) {
                            realStats.put(entry.getKey(), "null");
                        } else {
                            realStats.put(entry.getKey(), entry.getValue().toString());
                        }
                    }
                    StatManager.getInstance().report("NovelTTS", realStats);
                    // Ends the session. Later put, add and markTime messages are ignored until the
                    // next setBook.
                    stats = null;
                    startTime = 0;
                }
                break;

            case what_markTime:
                if (msg.obj instanceof Object[] && stats != null) {
                    Object[] objs = (Object[]) msg.obj;
                    String key = (String) objs[0];
                    // The offset is measured from startTime and stored only while the key still
                    // holds -1L, so the first mark wins. Example: setBook at 1000 and markTime at
                    // 1350 gives 350. Keys that are not in the defaults are never stored.
                    Long val = ((Long) objs[1]) - startTime;
                    Object orgVal = stats.get(key);
                    if (Long.valueOf(-1L).equals(orgVal)) {
                        stats.put(key, val);
                    }
                }
                break;

            case what_update_background:
                try {
                    KeyguardManager km = (KeyguardManager) AppContext.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
                    // The keyguard check comes first, so a locked screen counts as keyguard
                    // whatever the window mode.
                    if (km.inKeyguardRestrictedInputMode()) {
                        stateCounts[2]++;

                    } else if (FunctionWindowManager.getInstance().getWindowMode()
                            != FunctionWindowManager.WindowMode.FOREGROUND) {
                        stateCounts[1]++;

                    } else {
                        stateCounts[0]++;
                    }

                    // Reschedules itself every 2 seconds until reportStop removes the pending
                    // messages. If an exception is thrown, this reschedule is skipped and sampling
                    // ends.
                    sendMessageDelayed(obtainMessage(what_update_background), 2000);
                } catch (Throwable ignore) {
                }
                break;
        }
    }
}
