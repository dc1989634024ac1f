/*
 * Base for pages that show a title bar above a web frame. It shows or hides the title bar on each
 * activation, forwards loadUrl to the frame, declines every host command, and destroys the frame
 * along with the page. Full screen follows the container's own setting.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * A page made of a title bar above a web frame. The subclass builds contentLayout, titleBar and webFrame
 * in its constructor; urls given to the page load in the frame.
 */
public abstract class NovelBasePage extends NovelPageBase {
    protected QBLinearLayout contentLayout = null;
    protected NovelQuanTitleBar titleBar = null;
    protected NovelWebViewFrame webFrame = null;

    public NovelBasePage(Context context, FrameLayout.LayoutParams params, PageHost pageHost, Bundle bundle) {
        super(context, params, pageHost, bundle);
    }

    /**
     * Reads the page's arguments; the subclass calls it before building its views.
     */
    public abstract void initData2(Bundle bundle);

    /**
     * False when the host shows the title instead of the page's own title bar.
     */
    public boolean showTitleBar() {
        return true;
    }

    @Override
    public void active() {
        // titleBar must be set before the first active call, or this line throws a
        // NullPointerException. Its visibility is checked again on every activation.
        titleBar.setVisibility(showTitleBar() ? VISIBLE : GONE);
        super.active();
    }

    @Override
    public boolean handleCommand(int cmd, String arg1, String arg2, boolean isCancellable) {
        // Every command is reported as not handled unless a subclass overrides this.
        return false;
    }

    @Override
    protected boolean supportsFullscreen() {
        // A host that is not a NovelBaseContainer never gets full screen.
        return pageHost instanceof NovelBaseContainer && ((NovelBaseContainer) pageHost).isFullScreen();
    }

    @Override
    public void loadUrl(String url) {
        // webFrame must already be built by the subclass, here and in destroy.
        webFrame.loadUrl(url);
    }

    @Override
    public void destroy() {
        webFrame.onDestroy();
        super.destroy();
    }
}
