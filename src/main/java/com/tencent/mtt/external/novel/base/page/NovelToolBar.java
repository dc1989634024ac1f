/*
 * A TitleBar for novel pages. initLayout applies background, text and button colours to the three
 * buttons once, at construction. setRightButton reapplies the colours when it switches the right
 * button to a share or search icon. runPendingJs looks for a novel page host: first the container
 * from novelContext.novelInterface, then the current browser window's page. It loads pendingJs
 * into that host's current page. Mode 3 adds a one-pixel bottom divider whose colour is
 * re-resolved on skin change.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.res.ColorRes;

/**
 * Title bar whose colours depend on mode (1, 2 or 3) and on novelContext.appType. A non-zero type
 * selects the alternate colours in modes 1 and 3.
 */
public class NovelToolBar extends TitleBar {

	protected int mode = 1;
	private Paint dividerPaint = null;
	private NovelContext novelContext = null;

	public NovelToolBar(Context context, View.OnClickListener listener, TitleBar.Params params,
			int mode, NovelContext novelContext) {
		super(context, listener, params);
		this.novelContext = novelContext;
		this.mode = mode;
		// The constructor assigns mode and novelContext before this call, because every colour
		// getter reads them.
		initLayout();
	}

	public NovelToolBar(PageView page, TitleBar.Params params, int mode, NovelContext novelContext) {
		// The page itself serves as the buttons' click listener.
		this(page.getContext(), page, params, mode, novelContext);
	}

	private void initLayout() {
		// The bar's background id comes from getIconRes, which depends on mode and appType.
		setBarBackground(0, this.getIconRes());

		int textColor = getTextColor();
		int bkgColor = getBackgroundColor();
		this.leftButton.setColors(textColor, bkgColor);
		this.centerButton.setColors(textColor, bkgColor);
		this.rightButton.setColors(textColor, bkgColor);

		leftButton.initIcon(LEFT_BUTTON_ICON, textColor, 0, bkgColor);

		this.centerButton.initIcon(0, textColor, 0, bkgColor);

		rightButton.initIcon(RIGHT_BUTTON_ICON, textColor, 0, bkgColor);

		dividerPaint = new Paint();
		dividerPaint.setColor(ResourceUtils.getColor(ColorRes.novel_toolbar_divider));
	}

	/**
	 * Returns true once a page host is found, even when its current page is not a NovelPageBase
	 * and nothing is loaded. Returns false when pendingJs is empty, there is no current window, or
	 * no host is found.
	 */
	protected boolean runPendingJs() {
		if (!TextUtils.isEmpty(pendingJs)) {
			BrowserWindow webWindow = BrowserWindowManager.getInstance().getCurrentWindow();
			if (webWindow != null) {
				PageHost pageHost = null;
				INovelInterface novelProxy = novelContext.novelInterface;
				if (novelProxy != null) {
					View novelContainer = novelProxy.getNovelContainer();
					if (novelContainer != null
							&& novelContainer instanceof NovelBaseContainer)
						pageHost = (NovelBaseContainer) novelContainer;
				}

				if (null == pageHost) {
					BrowserPage activeWebPage = webWindow.getCurrentPage();
					if (activeWebPage instanceof NovelBaseContainer)
						pageHost = (NovelBaseContainer) activeWebPage;
				}

				if (null != pageHost) {
					PageView currentPage = pageHost.getCurrentPage();
					if (currentPage instanceof NovelPageBase) {
						NovelPageBase webPage = (NovelPageBase) currentPage;
						webPage.loadUrl("javascript:" + pendingJs);
					}
					return true;
				}
			}
		}
		return false;
	}

	public int getIconRes() {
		int iconId = 0;
		// A mode outside 1–3 returns 0.
		switch (mode) {
		case 1:
			iconId = ColorRes.novel_toolbar_bg_default;
            if (novelContext.appType != 0) {
                iconId = ColorRes.novel_toolbar_bg_alt;
            }
            break;
		case 2:
			iconId = ColorRes.novel_toolbar_bg_secondary;
			break;
		case 3:
			iconId = ColorRes.novel_toolbar_bg_plain;
			break;
		default:
			break;
		}
		return iconId;
	}
	
	@Override
	protected void setRightButton(String icon) {
		super.setRightButton(icon);
		// Only share and search change the button here; any other name keeps whatever
		// super.setRightButton set.
		if (icon.equalsIgnoreCase("share")) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setIcon(SHARE_ICON, this.getTextColor(), 0, this.getBackgroundColor());
			rightButton.setId(SHARE_BUTTON_ID);
			rightButton.setEnabled(true);
		} else if (icon.equalsIgnoreCase("search")) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setIcon(SEARCH_ICON, this.getTextColor(), 0, this.getBackgroundColor());
			rightButton.setId(SEARCH_BUTTON_ID);
			rightButton.setEnabled(true);
			this.invalidate();
		}
	}

	public int getTextColor() {
		// The default is the plain text colour, so a mode outside 1–3 gets the same colour as mode
		// 3.
		int color = ColorRes.novel_toolbar_text_plain;
		switch (mode) {
		case 1:
			color = ColorRes.novel_toolbar_text_default;
            if (novelContext.appType != 0)
                color = ColorRes.novel_toolbar_text_alt;
            break;
		case 2:
			color = ColorRes.novel_toolbar_text_secondary;
			break;
		case 3:
			color = ColorRes.novel_toolbar_text_plain;
			break;
		default:
			break;
		}
		return color;
	}

	public int getBackgroundColor() {
		// These starting values survive only for a mode outside 1–3. Mode 3 recomputes the same
		// result, so every mode except 1 and 2 gets identical colours.
		int color = ColorRes.novel_toolbar_button_bg_default;
        if (novelContext.appType != 0)
            color = ColorRes.novel_accent_alt;
        switch (mode) {
            case 1:
                color = ColorRes.novel_toolbar_read_button_bg_default;
                if (novelContext.appType != 0)
                    color = ColorRes.novel_toolbar_read_button_bg_alt;
                break;
            case 2:
                color = ColorRes.novel_toolbar_button_bg_secondary;
                break;
            case 3:
                color = ColorRes.novel_toolbar_button_bg_default;
                if (novelContext.appType != 0)
                    color = ColorRes.novel_accent_alt;
                break;

            default:
                break;
        }
		return color;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so it lies on top, across the bottom row of pixels.
		if (mode == 3)
			canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		// The divider colour is resolved once into the paint, so a skin switch has to resolve it
		// again.
		dividerPaint.setColor(ResourceUtils.getColor(ColorRes.novel_toolbar_divider));
	}
}
