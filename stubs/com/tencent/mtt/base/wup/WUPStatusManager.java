// Stand-in for the browser's WUP status service: keeps the registered listeners.
package com.tencent.mtt.base.wup;

import java.util.concurrent.CopyOnWriteArrayList;

public class WUPStatusManager {
    public interface Listener {
    }

    private static final WUPStatusManager INSTANCE = new WUPStatusManager();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static WUPStatusManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }
}
