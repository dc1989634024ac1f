/*
 * Base for the novel native pages: it keeps the page's argument bundle, reaches the novel context
 * through the host, and tracks whether the system bars are hidden in portrait. On active, when
 * immersive mode is supported and the subclass supports fullscreen, a listener on system UI
 * visibility sets barsHidden and reports each portrait change to onUiVisibilityChanged, and the
 * flags are also checked once right after activation. On the next touch down, dispatchTouchEvent
 * clears barsHidden and asks the layout config to show the bars, but only for subclasses whose
 * canToggleBars returns true.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelHostCallback;

public abstract class NovelPageBase extends NativePage implements NovelHostCallback {
    /**
     * Never null after construction or updateBundle, which substitute an empty Bundle for a null
     * one, so getShelfCpId and subclasses can read it without a null check.
     */
    protected Bundle arguments = null;
    protected boolean barsHidden = false;
    public int pageIndex = 0;
    protected OnSystemUiVisibilityChangeListener uiVisibilityListener = null;
    private String pageName = "";

    public NovelPageBase(Context context, FrameLayout.LayoutParams frameLayoutParams, PageHost pageHost, Bundle bundle) {
        super(context, frameLayoutParams, pageHost, 0);
        if (bundle == null) {
            arguments = new Bundle();
        } else {
            arguments = bundle;
        }

    }

    /**
     * The obj argument is not used by this implementation.
     */
    public void updateBundle(Bundle bundle, Object obj) {
        if (bundle == null) {
            arguments = new Bundle();
        } else {
            arguments = bundle;
        }
    }

    public abstract boolean handleCommand(int msgArg1, String msgCmd, String msgStr, boolean hostBatchEnd);

    public void onSubPageChanged(NativePage subPage) {
    }

    @Override
    public void active() {
        LogUtils.t(NovelPageBase.class.getSimpleName(), "novel page ["
                + this.getClass().getSimpleName() + "] ative");

        // TODO tricky for hide navigation bar
        {
            if (NovelSystemInfo.immersiveSupported && supportsFullscreen()) {
                uiVisibilityListener = new OnSystemUiVisibilityChangeListener() {
                    // Captured when the listener is created, so the first callback compares
                    // against the visibility at activation time.
                    int lastVisibility = getSystemUiVisibility();

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        boolean bPortrait = getNovelContext().layoutConfig.isPortrait();
                        LogUtils.t(NovelPageBase.class.getSimpleName(),
                                "onSystemUiVisibilityChange(0x" + Integer.toHexString(visibility) +
                                        " -> 0x" + Integer.toHexString(lastVisibility) + ") "
                                        + "portrait=" + bPortrait
                                        + " this=@" + NovelPageBase.this.hashCode());

                        // The previous value is kept before lastVisibility is overwritten, so the
                        // callback can receive both the old and the new flags.
                        int tmpLastVisibility = lastVisibility;
                        lastVisibility = visibility;

                        // In landscape only lastVisibility is updated; neither barsHidden nor the
                        // subclass callback is touched.
                        if (bPortrait) {
                            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                barsHidden = true;
                            }
                            // just call, let implementation know the UI visibility has been changed.
                            onUiVisibilityChanged(tmpLastVisibility, visibility);
                        }

                    }
                };
                // Each activation that meets the condition replaces the previous listener with a
                // new one.
                setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
            }
        }
        super.active();

        // TODO tricky for hide navigation bar
        {
            // Runs after super.active so the check reads the flags as they stand once the page is
            // active. The field is never reset, so a listener from an earlier activation still
            // enables this check even when the condition above fails now.
            if (uiVisibilityListener != null) {
                boolean bPortrait = getNovelContext().layoutConfig.isPortrait();
                if (bPortrait) {
                    if ((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        barsHidden = true;
                    }
                }
            }

        }

    }

    /**
     * callback routine when states of UI(top toolbar and bottom toolbar)
     * are changed.
     *
     * @param oldVisibility
     * @param newVisibility
     */
    public void onUiVisibilityChanged(int oldVisibility, int newVisibility) {

    }

    public void onUrlChanged(String url) {

    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void deactive() {
        LogUtils.t(NovelPageBase.class.getSimpleName(), "novel page ["
                + this.getClass().getSimpleName() + "] deative");
        super.deactive();
    }

    protected abstract boolean supportsFullscreen();

    /*
     * on touch down, shows the bars again if they were hidden
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch down is checked, and every event is still passed on to super so the page
        // receives it.
        if (barsHidden && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (canToggleBars()) {
                getNovelContext().layoutConfig.setBarsVisible(true);
                barsHidden = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public NovelContext getNovelContext() {
        // Requires the page host to implement NovelHostCallback; otherwise the cast throws
        // ClassCastException.
        return ((NovelHostCallback) getPageHost()).getNovelContext();
    }

    public String getUrl() {
        return "qb://ext/novel/shelf";
    }

    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return contentView.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }


    /*
     * if this returns true, a touch down shows the hidden bars again
     */
    public boolean canToggleBars() {
        // Default false, so in this base class dispatchTouchEvent never changes barsHidden or the
        // bars.
        return false;
    }

    public int getShelfCpId() {
        int shelfId = 0;
        // Returns 0 when the bundle has no shelf_cp_id entry.
        if (arguments != null && arguments.containsKey("shelf_cp_id")) {
            shelfId = arguments.getInt("shelf_cp_id");
        }
        return shelfId;
    }

    public Bundle getBundle() {
        return arguments;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Changes the caller's params object in place, forcing a zero top margin on any
            // margin-capable params before they are applied.
            marginParams.topMargin = 0;
        }
        super.setLayoutParams(layoutParams);
    }

    public String getPageTitle() {
        return "";
    }

    public String getPageName() {
        return pageName;
    }
}
