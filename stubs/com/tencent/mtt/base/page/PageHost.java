// Stand-in for the browser's page host: a frame that keeps a stack of pages and shows the top one.
package com.tencent.mtt.base.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.window.BrowserWebViewClient;

import java.util.ArrayList;

public class PageHost extends FrameLayout implements PageContainer, PageCallback {
    /** Page-switch settings; this stand-in switches pages without animation or gesture. */
    public static class ViewFlipper {
        public boolean needLockScreen = false;
        public boolean needGesture = false;

        public void setNeedLockScreen(boolean needLockScreen) {
            this.needLockScreen = needLockScreen;
        }
    }

    /** The page stack; the last page is the current one. */
    protected ArrayList<BasePage> pages = new ArrayList<BasePage>();
    protected BrowserWebViewClient mWebViewClient = null;
    private ViewFlipper viewFlipper = new ViewFlipper();
    private boolean hostActive = false;

    public PageHost(Context context) {
        super(context);
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public void setViewFlipperNeedGesture(boolean needGesture) {
        viewFlipper.needGesture = needGesture;
    }

    public void setWebViewClient(BrowserWebViewClient client) {
        mWebViewClient = client;
    }

    /** Puts the page on top of the stack; the page below is deactivated and hidden. */
    public void addPage(BasePage page) {
        BasePage current = getCurrentPage();
        if (current != null) {
            if (current.isActive())
                current.deactive();
            ((View) current).setVisibility(GONE);
        }
        pages.add(page);
        addView((View) page);
        if (hostActive)
            page.active();
    }

    public BasePage getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public boolean canGoBack() {
        return pages.size() > 1;
    }

    /** Closes the current page and shows the one below it; the last page stays. */
    public void back(boolean anim) {
        if (!canGoBack())
            return;
        BasePage closed = pages.remove(pages.size() - 1);
        if (closed.isActive())
            closed.deactive();
        removeView((View) closed);
        closed.destroy();
        BasePage current = getCurrentPage();
        ((View) current).setVisibility(VISIBLE);
        if (hostActive)
            current.active();
    }

    public void active() {
        setHostActive(true);
    }

    public void deactive() {
        setHostActive(false);
    }

    public void onStart() {
        setHostActive(true);
    }

    public void onStop() {
        setHostActive(false);
    }

    public void destroy() {
        setHostActive(false);
        for (BasePage page : pages)
            page.destroy();
        pages.clear();
        removeAllViews();
    }

    private void setHostActive(boolean active) {
        hostActive = active;
        BasePage current = getCurrentPage();
        if (current != null && current.isActive() != active) {
            if (active)
                current.active();
            else
                current.deactive();
        }
    }

    public String getUrl() {
        BasePage current = getCurrentPage();
        return current != null ? current.getUrl() : null;
    }

    /** The outermost host; a page answers with its host's container. */
    public PageContainer getContainer() {
        return this;
    }

    public boolean isFullScreen() {
        Context context = getContext();
        return context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public void getDisplayRect(Rect rect) {
        rect.set(0, 0, getWidth(), getHeight());
    }
}
