// Stand-in for the browser's native (non-web) page: a page shown by a page host, itself able to host sub-pages.
package com.tencent.mtt.base.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.menu.SkinChangeListener;
import com.tencent.mtt.uifw2.base.ui.widget.ItemContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewResource;

public abstract class NativePage extends PageHost implements BasePage {
    protected PageHost pageHost;
    protected boolean pageActive = false;
    /** The page's scrolling content, when it has one. */
    public ItemContainer contentView = null;
    private SkinChangeListener skinChangeListener = null;

    public NativePage(Context context, FrameLayout.LayoutParams params, PageHost pageHost, int type) {
        super(context);
        this.pageHost = pageHost;
        setLayoutParams(params);
    }

    public PageHost getPageHost() {
        return pageHost;
    }

    @Override
    public PageContainer getContainer() {
        return pageHost.getContainer();
    }

    @Override
    public void active() {
        pageActive = true;
        super.active();
    }

    @Override
    public void deactive() {
        pageActive = false;
        super.deactive();
    }

    public boolean isActive() {
        return pageActive;
    }

    /** A native page shows no url; web pages override this. */
    public void loadUrl(String url) {
    }

    /** True when the page showed the text in its own title bar; a native page has none. */
    public boolean setTitleBarText2(int type, String text, String rightText, boolean fromNovel) {
        return false;
    }

    public boolean pageUp(boolean notify) {
        return contentView != null && contentView.pageScroll(View.FOCUS_UP);
    }

    public boolean pageDown(boolean notify) {
        return contentView != null && contentView.pageScroll(View.FOCUS_DOWN);
    }

    public String getTitle() {
        return "";
    }

    public void refresh() {
        invalidate();
    }

    public void reload() {
        refresh();
    }

    public boolean isSwitchSkinByMyself() {
        return false;
    }

    public boolean needsGetureBackForwardAnimation(int mode, boolean left) {
        return false;
    }

    public void onImageLoadConfigChanged() {
    }

    public boolean isSelectMode() {
        return false;
    }

    public void removeSelectionView() {
    }

    public void setSkinChangeListener(SkinChangeListener listener) {
        skinChangeListener = listener;
    }

    public void removeSkinChangeListener() {
        skinChangeListener = null;
    }

    public void switchSkin() {
        QBViewResource.switchSkin(this);
    }
}
