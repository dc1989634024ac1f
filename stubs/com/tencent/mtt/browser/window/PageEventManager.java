// Stand-in for the browser's registry of page-switch listeners (PageManager reports the switches).
package com.tencent.mtt.browser.window;

import java.util.concurrent.CopyOnWriteArrayList;

public class PageEventManager {
    private static final PageEventManager INSTANCE = new PageEventManager();
    final CopyOnWriteArrayList<PageEventListener> listeners = new CopyOnWriteArrayList<PageEventListener>();

    public static PageEventManager getInstance() {
        return INSTANCE;
    }

    public void addPageEventListener(PageEventListener listener) {
        listeners.addIfAbsent(listener);
    }
}
