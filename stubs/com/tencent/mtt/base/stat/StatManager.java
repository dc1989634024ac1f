// Stand-in for the browser's statistics service: keeps what it is given in memory.
package com.tencent.mtt.base.stat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatManager {
    private static final StatManager INSTANCE = new StatManager();
    public final List<Object[]> records = new ArrayList<>();

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void statEvent(String key, Map<String, String> values) {
        records.add(new Object[]{key, new HashMap<>(values)});
    }
}
