// Stand-in for the browser's counter statistics: counts each id in memory.
package com.tencent.mtt.base.stat;

import android.util.Log;

import java.util.HashMap;

public class StatManager2 {
    private static final StatManager2 INSTANCE = new StatManager2();
    public final HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();

    public static StatManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized void count(int id) {
        Integer n = counts.get(id);
        counts.put(id, n == null ? 1 : n + 1);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
