// Stand-in for the browser's page manager: keeps the current page and reports switches to the page event listeners.
package com.tencent.mtt.browser.window;

public class PageManager {
    private static final PageManager INSTANCE = new PageManager();
    private BrowserPage currentPage = null;

    public static PageManager getInstance() {
        return INSTANCE;
    }

    public BrowserPage getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(BrowserPage page) {
        BrowserPage previous = currentPage;
        if (previous == page)
            return;
        currentPage = page;
        for (PageEventListener listener : PageEventManager.getInstance().listeners) {
            if (previous != null)
                listener.onPageDeselected(previous);
            listener.onPageSelected(page);
        }
    }
}
