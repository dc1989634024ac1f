/*
 * Shared base for novel setting pages: spacing sizes read from resources, an error view built on
 * demand that can be shown in any group, and section layouts with fixed padding. showErrorView
 * builds the error view on first call and reuses it afterwards, moving it between groups;
 * hideErrorView removes it later on the main thread. switchSkin also reskins the error view when
 * it lives outside this page's view tree.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public abstract class NovelSettingPageBase extends NovelPageBase {
	/**
	 * Built on the first showErrorView call and kept; later calls reuse it and ignore their tip,
	 * retry and listener arguments.
	 */
	protected ErrorView errorView = null;
	/**
	 * Static, so read once when the class loads and shared by all pages.
	 */
	public static int sPagePadding = ResourceUtils
			.getDimensionPixelSize(DimenRes.novelSettingPagePadding);

	public static int sTopGap = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingTopGap);

	protected int bottomGap = ResourceUtils
			.getDimensionPixelSize(DimenRes.novelSettingBottomGap);
	protected int topGap = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingTopGap);
	protected int sideGap = ResourceUtils
			.getDimensionPixelSize(DimenRes.novelSettingSideGap);

	public boolean shouldInterceptBack() {
		return false;
	}

	@Override
	public boolean handleCommand(int cmd, String arg1, String arg2,
			boolean isCancellable) {
		return false;
	}

	/**
	 * An offset of 0 leaves any earlier offset in place; a null errorViewGroup only builds or
	 * updates the view without showing it.
	 */
	public void showErrorView(boolean showRetry, View.OnClickListener onclick, int offset,
			final ViewGroup errorViewGroup, String errorTip,
			final String retryTip, final int retryBtnBgId,
			final boolean showSetting) {

		if (errorView == null) {

			errorView = new ErrorView(getContext(), showRetry, onclick,
					errorTip, retryTip, retryBtnBgId, showSetting);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			errorView.setLayoutParams(layoutParam);
		}

		if (offset != 0) {
			errorView.setContentOffset(0, offset);
		}

		if (errorViewGroup != null) {
			// Removing the view from the group it sits in lets this group show it without adding
			// it twice.
			if (errorView.getParent() instanceof ViewGroup) {
				((ViewGroup) errorView.getParent()).removeView(errorView);
			}
			errorViewGroup.addView(errorView);
			errorViewGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts to the main looper, so it may be called from any thread and takes effect later;
	 * errorViewGroup must be non-null once the error view exists.
	 */
	public void hideErrorView(final ViewGroup errorViewGroup) {

		(new Handler(Looper.getMainLooper())).post(new Runnable() {

			public void run() {

				if (errorView != null) {
					errorViewGroup.removeView(errorView);
					errorViewGroup.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * type 0 gives a top margin of topGap, 1 gives bottomGap above and below, any other value
	 * bottomGap above only.
	 */
	protected QBLinearLayout createSectionLayout(final int type) {
		QBLinearLayout layout = new QBLinearLayout(getContext()) {
			@Override
			public void switchSkin() {
				// Re-applies the page padding after each skin switch.
				super.switchSkin();
				setPadding(sPagePadding, sPagePadding, sPagePadding,
						sPagePadding);
			}
		};
		layout.setOrientation(QBLinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutparams);

		if (type == 0) {
			layoutparams.setMargins(0, topGap, 0, 0);
		} else if (type == 1) {
			layoutparams.setMargins(0, bottomGap, 0, bottomGap);
		} else {
			layoutparams.setMargins(0, bottomGap, 0, 0);
		}

		layout.setPadding(sPagePadding, sPagePadding, sPagePadding,
				sPagePadding);

		return layout;
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		// An error view in another view tree is reskinned separately, 500 ms later through this
		// view's post queue; the runnable checks errorView again before using it.
		if (errorView != null && errorView.getRootView() != getRootView()) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtils.t("NovelSettingPageBase",
							"mErrorView.switchSkin() +++++++");

					if (errorView != null) {
						errorView.switchSkin();
					}

					LogUtils.t("NovelSettingPageBase",
							"mErrorView.switchSkin() -------");

				}

			}, 500L);
		}
	}

	/**
	 * Builds the page with no arguments bundle.
	 */
	public NovelSettingPageBase(Context context,
			FrameLayout.LayoutParams params, PageHost pageHost) {
		this(context, params, pageHost, null);
	}

	public NovelSettingPageBase(Context context,
			FrameLayout.LayoutParams params, PageHost pageHost, Bundle args) {
		super(context, params, pageHost, args);

	}
}
