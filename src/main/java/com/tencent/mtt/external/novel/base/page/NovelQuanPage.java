/*
 * Shows a web page beneath its own title bar, loading one of two URLs read from the opening
 * bundle. The constructor reads the bundle into fields before it builds any view, because the
 * title bar text, the first URL and the margins all depend on fromTitleBar and the two URLs.
 * fromTitleBar picks the info URL over the post URL, decides whether a right title-bar button text
 * is offered, and changes how the top and bottom margins are measured. updateBundle reapplies
 * those margins and reloads the same choice of URL into the existing web frame.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.nativepage.TitleBarMetrics;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class NovelQuanPage extends NovelBasePage{
	
	/**
	 * Both URLs stay empty when the bundle lacks their key; quanInfoUrl is also rewritten by every
	 * right-button click in onClick.
	 */
	private String postInfoUrl = "";
	private String quanInfoUrl = "";
	private boolean fromTitleBar = false;
	public NovelQuanPage(Context context, FrameLayout.LayoutParams params,
			PageHost pageHost, Bundle bundle) {
		super(context, params, pageHost, bundle);
		initData2(bundle);
		initViews(bundle);
	}

	@Override
	public void initData2(Bundle bundle) {
		StatManager2.getInstance().count(843);
		// Each key is read only when present, so an absent key leaves the field at its default
		// instead of overwriting it.
		if(bundle.containsKey("book_quan_post_info_url")){
			postInfoUrl = bundle.getString("book_quan_post_info_url");
		}
		if(bundle.containsKey("book_quan_info_url")){
			quanInfoUrl = bundle.getString("book_quan_info_url");
		}
		if(bundle.containsKey("book_quan_from_titlebar")){
			fromTitleBar = bundle.getBoolean("book_quan_from_titlebar");
		}
		LogUtils.t("NovelQuanPage", "initData("+bundle+")");
	}
	
	@Override
    public void updateBundle(Bundle bundle, Object o)
    {
		super.updateBundle(bundle, o);
		// Margins are recomputed because the host's full-screen state or the bar visibility may
		// have changed since initViews ran.
		FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		params.topMargin = getTopMargin();
		params.bottomMargin = getBottomMargin();
		updateViewLayout(contentLayout, params);
		if(webFrame != null){
			 webFrame.reset();
			 // The URL choice here matches the one made in initViews, so a reload returns to the
			 // page the frame first opened.
			 webFrame.loadUrl(fromTitleBar ? quanInfoUrl : postInfoUrl);
		}
    }
	
	@Override
	public boolean setTitleBarText2(int type, String text, String rightText,boolean fromNovel) {
		LogUtils.t("NovelQuanPage", "setTitleBarText("+type+", \""+text+"\", \""+rightText+"\")");
		boolean ret = false;
		// The text goes straight to this page's own title bar only for type 2 when the title and
		// right text are both empty or both non-empty; for example ("A", "") or any other type
		// falls through to the base class.
		if(type==2 && TextUtils.isEmpty(text)==TextUtils.isEmpty(rightText)){
			titleBar.setTitleText(type, text, rightText);
			ret = true;
		}else{
			ret = super.setTitleBarText2(type, text, rightText, fromNovel);
		}
		return ret;
	}
	
	public void initViews(Bundle bundle){
		contentLayout = new QBLinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		TitleBar.Params params = new TitleBar.Params();
		params.leftButtonId = 1;
		params.rightButtonId = 2;
		params.leftIconId = DrawableRes.title_back;
		params.leftText = ResourceUtils.getString(StringRes.quan_back);
		
		if(bundle.containsKey("book_quan_post_bar_title")){
			params.titleText = bundle.getString("book_quan_post_bar_title");
		}else{
			params.titleText = ResourceUtils.getString(StringRes.quan_post_title);
		}
		// The right text is offered only when the page was not opened from the title bar; the
		// default label needs a non-empty info URL, and a bundle-supplied right title replaces it
		// either way.
		if(!fromTitleBar){
			if(!TextUtils.isEmpty(quanInfoUrl)){
				params.rightText = ResourceUtils.getString(StringRes.quan_info);
			}
			if(bundle.containsKey("book_quan_post_bar_title_right")){
				params.rightText = bundle.getString("book_quan_post_bar_title_right");
			}
		}

		// Button ids 1 and 2 set above are the ids onClick switches on.
		titleBar = new NovelQuanTitleBar(this, params, 3,getNovelContext());

		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, TitleBarMetrics.HEIGHT);
		contentLayout.addView(titleBar, titleBarParams);
		
		// The web frame is added below the title bar, and the title bar is then bound to its web
		// view.
		webFrame = new NovelWebViewFrame(getContext(), fromTitleBar ? quanInfoUrl : postInfoUrl, this,getNovelContext());
		webFrame.setAutoLoad(true);
		webFrame.setHostPage(this);
		LinearLayout.LayoutParams webFrameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webFrame.setLayoutParams(webFrameParams);
		contentLayout.addView(webFrame);
		titleBar.bindWebView(webFrame.webView);
		
		// The third argument is a gravity of 0; the margins keep the content clear of the bars
		// measured by getTopMargin and getBottomMargin.
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
		
		flParams.topMargin = getTopMargin();
		flParams.bottomMargin = getBottomMargin();
		addView(contentLayout, flParams);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case 1: {
			// The AKH4 action is recorded only when the web frame has no history to go back to;
			// the host is asked to go back in both cases.
			if(webFrame!=null && !webFrame.canGoBack()){
				StatManager.getInstance().userAction("AKH4");
			}
			getPageHost().back(false);
			break;
		}
		case 2: {
			// The appended URL is stored back into quanInfoUrl before loading, so the next click
			// appends to the already extended URL.
			quanInfoUrl = getNovelContext().urlHandler.appendParams(quanInfoUrl, null);
			loadUrl(quanInfoUrl);
			StatManager.getInstance().userAction("AKH5");
		} break;
		}
	}
	
	@Override
	public boolean showTitleBar(){
		return !fromTitleBar;
	}
	
	/**
	 * Example: when not opened from the title bar and the host is a full-screen NovelBaseContainer
	 * with bars shown, the top bar height is used; with any other host, or with the bars hidden,
	 * the status bar height is used.
	 */
	int getTopMargin(){
		int ret = 0;
		if(fromTitleBar){
			ret = getNovelContext().layoutConfig.getTopBarHeight();
		}else{
			PageHost pageHost = getPageHost();
			boolean fullscreen = pageHost instanceof NovelBaseContainer
					&& ((NovelBaseContainer)pageHost).isFullScreen();
			if(fullscreen && !getNovelContext().layoutConfig.isBarHidden()){
				ret = getNovelContext().layoutConfig.getTopBarHeight();
			}else{
				ret = getNovelContext().layoutConfig.getStatusBarHeight();
			}
		}
		return ret;
	}
	
	/**
	 * Follows the same rule as getTopMargin, except that the fallback case gives 0 instead of a
	 * status bar height.
	 */
	int getBottomMargin(){
		int ret = 0;
		if(fromTitleBar){
			ret = getNovelContext().layoutConfig.getBottomBarHeight();
		}else{
			PageHost pageHost = getPageHost();
			boolean fullscreen = pageHost instanceof NovelBaseContainer
					&& ((NovelBaseContainer)pageHost).isFullScreen();
			if(fullscreen && !getNovelContext().layoutConfig.isBarHidden()){
				ret = getNovelContext().layoutConfig.getBottomBarHeight();
			}else{
				ret = 0;
			}
		}
		return ret;
	}
	
}
