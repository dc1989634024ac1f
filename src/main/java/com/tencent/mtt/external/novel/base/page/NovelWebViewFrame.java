/*
 * A WebViewFrame for novel pages. It forwards page lifecycle events to an optional FrameListener
 * and, when the host is a NovelPageBase, exposes the context's NovelWebView to page script as
 * "qbbookshelf". It intercepts shelf, app-launch and weixin URLs. When a store page opens it
 * records novel pages in history, and it can push reading progress into the page's script.
 * novelWebView is set in onWebViewAttached and destroyed and cleared in onDestroy.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.WebViewFrame;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.webview.MttWebView;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.launch.AppLauncher;
import com.tencent.mtt.browser.thirdparty.ThirdPartyAppManager;
import com.tencent.mtt.external.novel.base.engine.FrameListener;
import com.tencent.mtt.external.novel.base.engine.NovelWebView;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import org.json.JSONObject;

public class NovelWebViewFrame
  extends WebViewFrame
{
  private NovelContext novelContext;
  NovelWebView novelWebView;
  /**
   * Stays 0 when the four-argument constructor is used; it is passed to the NovelWebView once it
   * is attached.
   */
  int cpId = 0;
  
  /**
   * When null, every forwarded event is dropped; each forwarding method checks for this.
   */
  public FrameListener frameListener = null;
  
  public NovelWebViewFrame(Context context, String url, PageHost host, NovelContext novelContext)
  {
    this(context, url, host, 0, novelContext);
  }
  
  public NovelWebViewFrame(Context context, String url, PageHost host, int cpId, NovelContext novelContext)
  {
    super(context, url, host);
    
    this.cpId = cpId;
    this.novelContext = novelContext;
    
    init();
  }
  
  protected void onElapsed(long elapsed)
  {
    if (this.frameListener != null) {
      this.frameListener.onElapsed(elapsed);
    }
  }
  
  protected void onWebViewAttached(MttWebView view)
  {
    // The bridge is set up only for NovelPageBase hosts. With any other host, novelWebView stays
    // null and the page gets no "qbbookshelf" object.
    if ((this.pageHost instanceof NovelPageBase))
    {
      this.novelWebView = this.novelContext.getWebView();
      this.novelWebView.setPageNCpId((NovelPageBase)this.pageHost, this.cpId);
      this.novelWebView.mJsListener = this;
      view.addJavascriptInterface(this.novelWebView, "qbbookshelf");
    }
  }
  
  protected void onPageStarted(MttWebView view, String url, Bitmap favicon)
  {
    if (this.frameListener != null) {
      this.frameListener.onPageStarted(view, url, favicon);
    }
  }
  
  public void setFrameListener(FrameListener frameListener)
  {
    this.frameListener = frameListener;
  }
  
  public void updateIntroProgress(String bookId, int progress)
  {
    // Example: bookId abc, progress 50 gives
    // javascript:($.introView.callbackCheckProgress("abc",50)). The progress int is appended
    // without quoting.
    String script = "javascript:($.introView.callbackCheckProgress(" + toJsString(bookId) + "," + progress + "))";
    LogUtils.t("NovelWebViewFrame", script);
    loadUrl(script);
  }
  
  private static String toJsString(String value)
  {
    return JSONObject.quote(value).replace("%", "\\u0025");
  }
  
  protected boolean shouldOverrideUrl(MttWebView view, String url)
  {
    LogUtils.t("NovelWebViewFrame", "url:" + url);
    boolean handled = false;
    // Empty or null URLs are not intercepted; returning false lets the web view load them.
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    if (url.startsWith("qb://ext/novel/shelf"))
    {
      PageContainer container = this.pageHost.getContainer();
      if ((container instanceof NovelBaseContainer))
      {
        NovelBaseContainer novelContainer = (NovelBaseContainer)container;
        // Only a non-native NovelBaseContainer goes back. Any other container lets the shelf URL
        // fall through to the checks below.
        if (!novelContainer.isNativeMode())
        {
          novelContainer.back(false);
          return true;
        }
      }
    }
    if (QBUrlUtils.isAppLaunchUrl(url))
    {
      AppLauncher.launchByUrl(url);
      handled = true;
    }
    else if ((url.startsWith("weixin://")) && (!QBUrlUtils.isWeixinPageUrl(url)))
    {
      ThirdPartyAppManager.getInstance().openUrl(view.getUrl(), url, 1);
      handled = true;
    }
    return handled;
  }
  
  public boolean handleJsCommand(String command, JSONObject params)
  {
    boolean handled = false;
    
    // The command must be non-null, since equalsIgnoreCase is called on it. Any command other than
    // showsoftinput returns false.
    if (command.equalsIgnoreCase("showsoftinput"))
    {
      // Removing the pending message first means repeated commands within 500 ms leave a single
      // delayed message 2.
      this.handler.removeMessages(2);
      this.handler.sendEmptyMessageDelayed(2, 500L);
      if ((this.webView != null) && (this.webView.getView() != null)) {
        this.webView.getView().requestFocus();
      }
      handled = true;
    }
    return handled;
  }
  
  protected void onPageFinished(MttWebView view)
  {
    if (this.frameListener != null) {
      this.frameListener.onPageFinished(view);
    }
  }
  
  protected void openStorePage(MttWebView view, String title)
  {
    if ((!TextUtils.isEmpty(title)) && (view != null))
    {
      HistoryManager historyManager = HistoryManager.getInstance();
      String pageUrl = view.getUrl();
      // History is written only when the title is non-empty, the view exists and the page URL is
      // classified as a novel URL.
      if (HistoryManager.isNovelUrl(pageUrl, (byte) historyManager.getUrlType(pageUrl)))
      {
        UrlUtils.decode(historyManager.getTitle(pageUrl));
        
        // A non-empty config value becomes the url query parameter of the store URL; otherwise the
        // bare store URL is recorded.
        String bookUrl = this.novelContext.storage.getConfig(pageUrl, "000400");
        
        String storeUrl = "qb://ext/novel/store";
        if (!TextUtils.isEmpty(bookUrl)) {
          storeUrl = storeUrl + "?url=" + bookUrl;
        }
        if (!TextUtils.isEmpty(storeUrl))
        {
          // appType 1 uses 1208773; appType 0 or any other value keeps 11028.
          int flags = 11028;
          if (this.novelContext.appType != 0) {
            if (this.novelContext.appType == 1) {
              flags = 1208773;
            }
          }
          historyManager.addHistory(title, storeUrl, flags);
        }
      }
    }
    // The listener is notified whether or not history was written.
    if (this.frameListener != null) {
      this.frameListener.openStorePage(view, title);
    }
  }
  
  protected void onReceivedTitle(MttWebView view, String title)
  {
    if (this.frameListener != null) {
      this.frameListener.onReceivedTitle(view, title);
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Nulled after destroy, so a second onDestroy does not destroy the same NovelWebView again.
    if (this.novelWebView != null) {
      this.novelWebView.destroy();
    }
    this.novelWebView = null;
  }
}
