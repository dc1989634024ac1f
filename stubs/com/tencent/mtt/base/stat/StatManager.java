// Stand-in for the browser's statistics service: keeps every action and event it is given in one in-memory list.
package com.tencent.mtt.base.stat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatManager {
    private static final StatManager INSTANCE = new StatManager();
    /**
     * One entry per call: {key, a copy of the values or null for a plain action}.
     */
    public final List<Object[]> records = new ArrayList<>();

    public static StatManager getInstance() {
        return INSTANCE;
    }

    private synchronized void add(String key, Map<String, ?> values) {
        records.add(new Object[]{key, values == null ? null : new HashMap<String, Object>(values)});
    }

    public void userAction(String action) {
        add(action, null);
    }

    public void statEvent(String key, Map<String, ?> values) {
        add(key, values);
    }

    public void statWithBeacon(String key, Map<String, ?> values) {
        add(key, values);
    }

    public void upload(String key, Map<String, ?> values) {
        add(key, values);
    }

    public void report(String key, Map<String, ?> values) {
        add(key, values);
    }

    public void reportEvent(String key, Map<String, ?> values) {
        add(key, values);
    }
}
