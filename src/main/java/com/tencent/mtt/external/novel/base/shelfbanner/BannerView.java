/*
 * Wraps a banner content view and a close mark in a frame and routes clicks by their source. A
 * click on the close mark goes to the close listener, with the banner passed as the view. Any
 * other click opens the stored url through ShelfBannerManager. The close mark starts hidden and
 * shows only after setCanClose(true).
 */
package com.tencent.mtt.external.novel.base.shelfbanner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;

/**
 * The shelf's inline banner: its content opens the banner's link, and an optional close area at
 * the right end tells the close listener with this view.
 */
public class BannerView extends FrameLayout implements View.OnClickListener {
    private static final int CLOSE_AREA_DP = 32;
    final NovelPageBase page;
    final TextView closeView;
    View.OnClickListener closeListener;
    String url;
    int redirectType;

    public BannerView(NovelPageBase page, int appType) {
        super(page.getContext());
        this.page = page;
        closeView = new TextView(page.getContext());
        closeView.setText("\u00d7");
        closeView.setTextColor(Color.DKGRAY);
        closeView.setGravity(Gravity.CENTER);
        closeView.setOnClickListener(this);
        closeView.setVisibility(View.GONE);
        // Added first, the close mark sits at the right end; content is later inserted at index 0,
        // so the mark stays drawn above it.
        addView(closeView, new LayoutParams(getCloseAreaWidth(), LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public static int getCloseAreaWidth() {
        // Uses the system's display density: 32 dp is 96 px at density 3.
        return (int) (CLOSE_AREA_DP * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    public void setContent(View content, String url, int redirectType) {
        this.url = url;
        this.redirectType = redirectType;
        content.setOnClickListener(this);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCanClose(boolean canClose) {
        closeView.setVisibility(canClose ? View.VISIBLE : View.GONE);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    public void removeOnCloseListener(View.OnClickListener listener) {
        // Only the listener now set is removed; passing a different one leaves it in place.
        if (closeListener == listener) closeListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            if (closeListener != null) closeListener.onClick(this);
        } else {
            ShelfBannerManager.openRedirectUrl2(url, redirectType, (NovelBaseContainer) page.getContainer(), null);
        }
    }
}
