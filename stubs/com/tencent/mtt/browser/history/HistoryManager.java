// Stand-in for the browser's history: an in-memory list of (title, url, flags).
package com.tencent.mtt.browser.history;

import java.util.ArrayList;

public class HistoryManager {
    public static class Entry {
        public final String title;
        public final String url;
        public final int flags;

        Entry(String title, String url, int flags) {
            this.title = title;
            this.url = url;
            this.flags = flags;
        }
    }

    private static final HistoryManager INSTANCE = new HistoryManager();
    public final ArrayList<Entry> entries = new ArrayList<Entry>();

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * A url of the novel module, or one whose history entry has a type.
     */
    public static boolean isNovelUrl(String url, byte urlType) {
        return url != null && (url.startsWith("qb://ext/novel") || urlType != 0);
    }

    private synchronized Entry find(String url) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).url.equals(url)) return entries.get(i);
        }
        return null;
    }

    public int getUrlType(String url) {
        Entry e = find(url);
        return e == null ? 0 : e.flags;
    }

    public String getTitle(String url) {
        Entry e = find(url);
        return e == null ? null : e.title;
    }

    public synchronized void addHistory(String title, String url, int flags) {
        entries.add(new Entry(title, url, flags));
    }
}
