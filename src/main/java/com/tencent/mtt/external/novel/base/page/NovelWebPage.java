/*
 * Builds a vertical page with a back title bar over a web frame that loads the url taken from the
 * page's arguments. The constructor reads the url first, because the web frame is made with it. It
 * then binds the title bar to the frame's web view, so an empty title falls back to the loaded
 * page's title. The back button carries id 1, and a click on it returns to the previous page.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.nativepage.TitleBarMetrics;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * A web page of the container: a book's page ("book_url", command 23) or a content ad's link
 * ("book_content_ad_link", command 32) under a title bar with a back button.
 */
public class NovelWebPage extends NovelBasePage {
    String pageUrl = "";

    public NovelWebPage(Context context, FrameLayout.LayoutParams params, PageHost pageHost, Bundle bundle) {
        super(context, params, pageHost, bundle);
        initData2(arguments);
        contentLayout = new QBLinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        TitleBar.Params titleParams = new TitleBar.Params();
        titleParams.leftButtonId = 1;
        titleParams.leftIconId = DrawableRes.title_back;
        titleParams.leftText = ResourceUtils.getString(StringRes.quan_back);
        titleBar = new NovelQuanTitleBar(this, titleParams, 3, getNovelContext());
        contentLayout.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, TitleBarMetrics.HEIGHT));
        webFrame = new NovelWebViewFrame(context, pageUrl, this, getNovelContext());
        webFrame.setAutoLoad(true);
        webFrame.setHostPage(this);
        contentLayout.addView(webFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Binding only after the frame exists gives the title bar a web view for its title
        // fallback.
        titleBar.bindWebView(webFrame.webView);
        addView(contentLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initData2(Bundle bundle) {
        // A book url wins when its key is present; otherwise the ad link is read, and with neither
        // key the url is empty.
        pageUrl = bundle.getString(bundle.containsKey("book_url") ? "book_url" : "book_content_ad_link", "");
    }

    @Override
    public void onClick(View v) {
        // Id 1 is the left button set in the constructor's title params.
        if (v.getId() == 1) {
            getPageHost().back(false);
        }
    }
}
