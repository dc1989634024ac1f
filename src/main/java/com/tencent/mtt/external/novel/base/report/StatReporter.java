/*
 * Tallies stat codes in memory. On flush it sends all tallies as one event and starts over from
 * empty.
 */
package com.tencent.mtt.external.novel.base.report;

import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;

/**
 * Counts stat events by code and hands the counts to StatManager when flushed.
 */
public class StatReporter {
    private static final StatReporter INSTANCE = new StatReporter();
    private final HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void report(int code) {
        Integer count = counts.get(code);
        // The first report of a code stores 1, and each later one adds 1.
        counts.put(code, count == null ? 1 : count.intValue() + 1);
    }

    public synchronized boolean hasPendingData() {
        return !counts.isEmpty();
    }

    public synchronized void flush() {
        HashMap<String, String> values = new HashMap<String, String>();
        for (Integer code : counts.keySet()) {
            // Codes and counts are sent as text: code 7 reported three times becomes key 7 with
            // value 3.
            values.put(String.valueOf(code), String.valueOf(counts.get(code)));
        }
        counts.clear();
        StatManager.getInstance().statEvent("novel_stat_counts", values);
    }
}
