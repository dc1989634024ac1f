/*
 * Hands out one StepTrail per key, made on first request and kept for the life of the registry.
 * All callers with the same key therefore add to and read the same trail.
 */
package com.tencent.mtt.external.novel.base.report;

import com.tencent.mtt.external.novel.base.report.sink.ReportSink;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps one step trail per report key.
 */
public class ReportRegistry {
    private static final ReportRegistry INSTANCE = new ReportRegistry();
    private final HashMap<String, ReportSink> sinks = new HashMap<String, ReportSink>();

    public static ReportRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first calls with one key cannot make two trails.
     */
    public synchronized ReportSink getSink(String key) {
        ReportSink sink = sinks.get(key);
        if (sink == null) {
            sink = new StepTrail();
            sinks.put(key, sink);
        }
        return sink;
    }

    /**
     * Each step is kept as "offset[:code]=values". getMessage gives the steps from base_offset on,
     * one per line; a null result code clears the trail.
     */
    static class StepTrail implements ReportSink {
        private final ArrayList<Object[]> steps = new ArrayList<Object[]>();
        private Integer resultCode;

        @Override
        public synchronized String getMessage(int base_offset) {
            StringBuilder message = new StringBuilder();
            // With code 5 and steps at offsets 1 and 3, getMessage(2) gives code=5 and then the
            // offset-3 step on the next line.
            if (resultCode != null) {
                message.append("code=").append(resultCode);
            }
            for (Object[] step : steps) {
                if (((Integer) step[0]).intValue() >= base_offset) {
                    message.append(message.length() > 0 ? "\n" : "").append(step[1]);
                }
            }
            return message.toString();
        }

        @Override
        public synchronized void reportWithCode(int base_offset, int error_code, Object... msgs) {
            // A negative code is left out: offset 3 with code -1 gives 3=…, while with code 7 it
            // gives 3:7=….
            String step = base_offset + (error_code >= 0 ? ":" + error_code : "") + "="
                    + DebugFormat.describeArrayTrimmed(msgs, true);
            steps.add(new Object[]{Integer.valueOf(base_offset), step});
        }

        @Override
        public void report(int base_offset, Object... msgs) {
            reportWithCode(base_offset, -1, msgs);
        }

        @Override
        public synchronized void setResultCode(Integer errorCode) {
            resultCode = errorCode;
            // A non-null code keeps the steps; null resets both code and steps for a new run.
            if (errorCode == null) {
                steps.clear();
            }
        }
    }
}
