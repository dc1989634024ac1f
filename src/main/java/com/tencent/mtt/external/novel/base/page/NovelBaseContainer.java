/*
 * Hosts a stack of novel pages and routes work through a main-looper Handler. openPage packs its
 * arguments into message 1, and handleMessage unpacks it and calls the subclass's doOpenPage, so
 * opening is asynchronous and runs on the UI thread. Floating views are kept as {View, backHide}
 * pairs and attached to the window's decor view; back and canGoBack consult the newest one before
 * the page stack. Lifecycle overrides apply or restore screen settings, flush pending data and
 * release readers, except in native mode (pageMode 2). The first dispatchDraw schedules message 4,
 * which reports the title and flushes pending tasks; later activations send it at once.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.BasePage;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.browser.bar.bottom.BottomBarConfig;
import com.tencent.mtt.browser.handler.TitleTextHandler;
import com.tencent.mtt.browser.menu.SkinChangeListener;
import com.tencent.mtt.browser.multiwindow.MultiWindowContent;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.setting.manager.ScreenSettingManager;
import com.tencent.mtt.external.NovelOpenArgs;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.util.NovelHostCallback;
import com.tencent.mtt.external.novel.base.engine.NovelReaderPool;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public abstract class NovelBaseContainer extends PageHost implements Handler.Callback, MultiWindowContent, BrowserPage,
        NovelHostCallback
{
    /**
     * Floating views go into this window's decor view; while it is null they are only tracked in
     * floatingViews, not displayed.
     */
    public Window window;
    /**
     * Created on first add; each entry is {View, Boolean backHide}, in add order, so the last
     * entry is the topmost.
     */
    LinkedList<Object[]> floatingViews = null;
    /**
     * 2 means native mode, which skips the navigator, screen-setting, flush and reader-pool calls.
     */
    int pageMode = 1;
    /**
     * getRestoreUrl returns it when not empty.
     */
    protected String url = "";
    protected Handler handler = null;
    /**
     * True only while deactive runs its flushes and super.deactive.
     */
    public boolean deactivating = false;
    /**
     * Cleared by the first dispatchDraw; until then active and onStart do not send the init
     * message.
     */
    protected boolean needsInit = true;
    private HashMap<String, String> headers = null;

    // 定义与外部整合的方式
    public NovelBaseContainer(Context context, int mode)
    {
        super(context);
        getViewFlipper().setNeedLockScreen(true);
        pageMode = mode;
        this.setViewFlipperNeedGesture(true);

        // Bound to the main looper with this as callback, so handleMessage runs on the UI thread
        // whichever thread posts.
        handler = new Handler(Looper.getMainLooper(), this);

        if (!isNativeMode())
            getNovelContext().getNavigator().prepare();
    }

    // 父视图
    public FrameLayout getParentFrame()
    {
        // The parent must be a FrameLayout or the cast throws ClassCastException; with no parent
        // this returns null.
        return (FrameLayout) getParent();
    }

    // 查找视图
    public NovelPageBase findPageByType(int type)
    {
        if (pages != null && pages.size() > 0)
        {
            int count = pages.size();

            // Scans from the end so the most recently pushed page of that type wins; null when
            // none matches or there are no pages.
            for (int i = count - 1; i >= 0; i--)
            {
                BasePage page = (BasePage) pages.get(i);
                if (page instanceof NovelPageBase && ((NovelPageBase) page).pageIndex == type)
                    return (NovelPageBase) page;
            }

            return null;
        }

        return null;
    }

    // 打开Page操作
    public void openPage(int cmdId, Bundle bundle, boolean animation)
    {
        // Only queues the request; the page opens later, when the handler processes message 1.
        postOpenPage(cmdId, bundle, animation, null);
    }

    // 实际执行打开Page操作，必须在主线程
    public abstract void doOpenPage(int cmdId, Bundle bundle, boolean animation, Object obj);

    /**
     * 绘层
     */
    public void drawOverlay(Canvas canvas)
    {

    }

    /**
     * 浮层View
     */
    public void removeFloatingView(View view)
    {
        if (view == null || floatingViews == null)
            return;

        Iterator<Object[]> iterator = floatingViews.iterator();
        while (iterator.hasNext())
        {
            Object[] object = iterator.next();

            // Matches by identity and removes only the first match. Removing from the list
            // mid-iteration is harmless here because the method returns before the iterator
            // advances again.
            if (object[0] == view)
            {
                floatingViews.remove(object);
                if (window != null)
                {
                    FrameLayout layout = (FrameLayout) window.getDecorView();
                    layout.removeView((View) object[0]);
                }

                return;
            }
        }
    }

    /**
     * 添加浮层View,参数的列表的Object数组: 0: View 1: Boolean backHide 是否是使用返回键隐藏浮层
     */
    public void addFloatingView(View view, boolean backHide)
    {
        if (view == null)
            return;

        if (floatingViews == null)
            floatingViews = new LinkedList<Object[]>();

        // Duplicates are not filtered; adding a view that already has a parent to the decor view
        // makes Android throw IllegalStateException.
        floatingViews.addLast(new Object[] { view, Boolean.valueOf(backHide) });

        if (window != null)
        {
            FrameLayout layout = (FrameLayout) window.getDecorView();
            layout.addView(view);
        }
    }

    /**
     * 播放声音
     */
    public void playAudio()
    {

    }

    /**
     * 暂停正在播放的声音
     */
    public void pauseAudio()
    {

    }

    /**
     * 加载url
     * 
     * @param url
     * @param postDataType
     */
    public abstract void loadUrl2(String url, int postDataType);

    /**
     * 停止
     */
    public void stopLoading()
    {

    }

    /**
     * 统一处理页面的动作
     * 
     * @param cmdId
     *            命令
     * @param cmd
     *            具体命令
     * @param cmdParm
     *            命令的参数
     * 
     */
    public boolean dispatchPageAction(int cmdId, String cmd, String cmdParm, boolean postMsg)
    {

        if (getCurrentPage() != null && getCurrentPage() instanceof NovelPageBase)
        {
            NovelPageBase page = (NovelPageBase) getCurrentPage();

            if (page == null)
                return false;

            // Command 1 renames the page from its title: the part after the first '#' if there is
            // one, else the whole title. Example: title "book#Chapter 3" gives name "Chapter 3";
            // "book#" gives an empty name.
            if (cmdId == 1)
            {
                String name = page.getPageName();
                String title = page.getPageTitle();
                String newName = title;
                String newTitle = null;
                if (!TextUtils.isEmpty(title) && title.contains("#"))
                {
                    int index = title.indexOf("#");
                    if (index < title.length())
                        newName = title.substring(index + 1);
                    else
                        newName = null;
                }

                if (!TextUtils.isEmpty(name) && name.contains("#"))
                {
                    int index = name.indexOf("#");
                    if (index < name.length())
                        newTitle = name.substring(index + 1);
                }

                page.setPageName(newName);
            }

            // Every command, renamed or not, is then forwarded to the page; the method returns
            // false only when the current page is not a NovelPageBase.
            page.handleCommand(cmdId, cmd, cmdParm, postMsg);
            return true;
        }

        return false;
    }

    protected boolean isAllowedUrl(String url)
    {
        // Checks run in order and each only if the previous passed: non-empty, valid URL, not a
        // file: URL, not a javascript URL.
        boolean ret = !TextUtils.isEmpty(url);

        if (ret)
        {
            ret = com.tencent.mtt.base.utils.UrlTools.isValidUrl(url);
        }

        // 是否是文件协议，
        if (ret)
        {
            // 不处理file:协议
            ret = !UrlUtils.isFileUrl(url);
        }

        // 是否是js url
        if (ret)
        {
            ret = !UrlUtils.isJavascript(url);
        }

        // 检验后缀
        String sufix = com.tencent.mtt.base.utils.UrlTools.getUrlSuffix(url);

        // The suffix check applies only when the URL has a suffix and the whitelist is non-empty;
        // then some entry must end with the suffix. Example: suffix "html" passes with entry
        // ".html" but fails if the only entry is ".txt". A null or empty whitelist lets any suffix
        // through.
        if (ret && !TextUtils.isEmpty(sufix))
        {
            // Locale.ENGLISH keeps lowercasing independent of the device locale, such as the
            // Turkish dotless i.
            sufix = sufix.toLowerCase(Locale.ENGLISH);
            ArrayList<String> list = com.tencent.mtt.base.wup.WupManager.getInstance().getNovelUrlWhiteList();
            if (list != null && list.size() > 0)
            {
                ret = false;

                for (String s : list)
                {
                    if (!TextUtils.isEmpty(s) && s.endsWith(sufix))
                    {
                        ret = true;
                    }
                }

            }

        }

        return ret;
    }

    @Override
    public void active()
    {
        LogUtils.t("NovelBaseContainer", "active() +++++++ url=" + url);
        StatManager2.getInstance().count(830);

        // Before the first draw, dispatchDraw's delayed message handles initialization, so only
        // later activations send message 4 directly.
        if (!needsInit)
            handler.sendEmptyMessage(4);

        if (!this.isNativeMode())
            ScreenSettingManager.getInstance().applySetting(FunctionWindowManager.getInstance().getCurrentActivity(), 3, 1);

        super.active();
        LogUtils.t("NovelBaseContainer", "active() -------");
    }

    public int findPageIndexByType(int type)
    {
        if (pages != null && pages.size() > 0)
        {
            int count = pages.size();

            // Same top-down search as findPageByType, returning the stack index or -1.
            for (int i = count - 1; i >= 0; i--)
            {
                BasePage page = (BasePage) pages.get(i);
                if (page instanceof NovelPageBase && ((NovelPageBase) page).pageIndex == type)
                    return i;
            }

            return -1;
        }

        return -1;
    }

    /**
     * Outside native mode the same map is built once and returned on every call, so a caller's
     * changes persist; native mode gets null.
     */
    public HashMap<String, String> getHeaders()
    {
        if (!isNativeMode())
        {
            if (headers == null)
            {
                headers = new HashMap<String, String>();
                headers.put("x5-orientation", "portrait");
            }
            return headers;
        }
        else
        {
            return null;
        }
    }

    public void postOpenPage(int cmdId, Bundle bundle, boolean animation, Object obj)
    {
        // arg1 carries the animation flag, arg2 the command id and obj a {bundle, obj} pair,
        // matching how case 1 of handleMessage unpacks them.
        handler.obtainMessage(1, animation ? 1 : 0, cmdId, new Object[] { bundle, obj }).sendToTarget();
    }

    public void getVisibleRect(Rect rect)
    {
        // The bottom bar's height is taken off so callers get the area above it.
        getDisplayRect(rect);

        // 保留底部
        rect.bottom -= BottomBarConfig.barHeight;
    }

    @Override
    public void back(boolean anim)
    {
        // Only the newest floating view is checked. With backHide it is removed; without, the back
        // press does nothing, and pages go back only once no floating views remain.
        if (floatingViews != null && !floatingViews.isEmpty())
        {
            Object[] objects = floatingViews.getLast();
            boolean backHide = (Boolean) objects[1];
            if (backHide)
            {
                floatingViews.removeLast();
                if (window != null)
                {
                    FrameLayout layout = (FrameLayout) window.getDecorView();
                    layout.removeView((View) objects[0]);
                }
            }
        }
        else
        {
            super.back(anim);
        }
    }

    public void setContentVisible(boolean flag)
    {
        setVisibility(flag ? VISIBLE : INVISIBLE);
    }

    public boolean isNativeMode()
    {
        return (pageMode == 2);
    }

    @Override
    public boolean canGoBack()
    {
        // Matches back: any floating view makes going back count as possible, even one without
        // backHide.
        if (floatingViews != null && !floatingViews.isEmpty())
            return true;
        else
            return super.canGoBack();
    }

    public void refreshCurrentPage()
    {
        BasePage currentPage = getCurrentPage();

        if (currentPage != null)
            currentPage.refresh();
    }

    /**
     * Tells the book page in the current page's web frame about the book's new state.
     */
    public void refreshStorePageStatus(String bookId, int type)
    {
        BasePage currentPage = getCurrentPage();

        if (currentPage instanceof NovelBasePage)
            ((NovelBasePage) currentPage).webFrame.updateIntroProgress(bookId, type);
    }

    @Override
    public void deactive()
    {
        LogUtils.t("NovelBaseContainer", "deactive() +++++++");
        StatManager2.getInstance().count(831);
        // Set around the flushes and super.deactive so code reached from them can tell the
        // container is deactivating.
        deactivating = true;

        if (!this.isNativeMode())
            getNovelContext().getDataManager().flushPendingTasks();

        if (!this.isNativeMode())
        {
            if (StatReporter.getInstance().hasPendingData())
            {
                StatReporter.getInstance().flush();
            }
            ScreenSettingManager.getInstance().restoreSetting(FunctionWindowManager.getInstance().getCurrentActivity(), 3, 1);
        }
        super.deactive();
        deactivating = false;

        LogUtils.t("NovelBaseContainer", "deactive() -------");
    }

    @Override
    public void destroy()
    {
        LogUtils.t("NovelBaseContainer", "destroy +++++++");
        if (!isNativeMode())
            NovelReaderPool.getInstance().releaseReaders();

        super.destroy();
        LogUtils.t("NovelBaseContainer", "destroy -------");
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        // Runs the init message 250 ms after the first frame rather than at construction.
        if (needsInit)
        {
            needsInit = false;
            handler.sendEmptyMessageDelayed(4, 250);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        View focus = getFocusedChild();
        boolean handled = false;

        // A focused child gets the event alone; the current page and then super are tried only
        // when nothing has focus.
        if (focus != null)
        {
            handled = focus.dispatchKeyEvent(event);
        }
        else
        {
            BasePage page = getCurrentPage();
            if (page != null)
                handled = page.dispatchKeyEvent(event);

            if (handled == false)
                handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    public View getBottomBar()
    {
        return null;
    }

    public FrameLayout.LayoutParams getContainerLayoutParams()
    {
        return (FrameLayout.LayoutParams) getLayoutParams();
    }

    /**
     * Falls back to a fixed shelf address when no URL was set.
     */
    public String getRestoreUrl()
    {
        return !TextUtils.isEmpty(url) ? url : "qb://ext/novel/shelf";
    }

    public String getTitle()
    {
        BasePage page = getCurrentPage();
        if (page != null)
        {
            return page.getTitle();
        }

        return ResourceUtils.getString(StringRes.novel_title);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg == null)
            return false;

        switch (msg.what)
        {
            // 打开Window
            case 1:
                // A missing bundle is replaced with an empty one so doOpenPage never receives
                // null; arg1 == 1 restores the animation flag.
                int cmdId = msg.arg2;

                Bundle bundle = null;
                Object tag = null;
                if (msg.obj != null && msg.obj instanceof Object[])
                {
                    Object[] params = (Object[]) msg.obj;
                    bundle = (Bundle) params[0];
                    tag = params[1];
                }

                doOpenPage(cmdId, bundle == null ? new Bundle() : bundle, msg.arg1 == 1, tag);
                return true;

            // Message 2 passes the current title and the string payload to TitleTextHandler.
            case 2:
                if (msg.obj instanceof String)
                {
                    TitleTextHandler.getInstance().handle(getTitle(), (String) msg.obj);
                    return true;
                }
                return false;

            // Message 3 expects {Bundle, Boolean isFromSearch} and starts the novel activity with
            // the open-args animations.
            case 3:
            {
                if (msg.obj instanceof Object[])
                {
                    Object[] params = (Object[]) msg.obj;
                    Bundle activityBundle = (Bundle) params[0];
                    boolean isFromSearch = (Boolean) params[1];

                    LogUtils.t("NovelBaseContainer",
                            "openNativePage -> startNovelActivity:" + System.currentTimeMillis());
                    getNovelContext().getNavigator().startNovelActivity(activityBundle, isFromSearch,
                            NovelOpenArgs.enterAnim, NovelOpenArgs.exitAnim);

                    return true;
                }
                return false;
            }

            // Message 4 is the init step: it pushes the current title to the web view client and,
            // outside native mode, flushes pending data tasks.
            case 4:
                LogUtils.t("NovelBaseContainer", "initRunnable +++++++");

                if (mWebViewClient != null)
                    mWebViewClient.onReceivedTitle(this, getTitle());

                if (!isNativeMode())
                    getNovelContext().getDataManager().flushPendingTasks();
                LogUtils.t("NovelBaseContainer", "initRunnable -------");
                return true;
        }

        return false;
    }

    public boolean isSwitchSkinByMyself()
    {
        BasePage page = getCurrentPage();
        return page != null ? page.isSwitchSkinByMyself() : false;
    }

    /**
     * Answers from the first non-null page, the bottom of the stack, and ignores the rest.
     */
    public boolean needsGetureBackForwardAnimation(int mode, boolean left)
    {
        if (pages == null)
            return false;

        for (BasePage page : (ArrayList<BasePage>) (ArrayList) pages)
        {
            if (page != null)
                return page.needsGetureBackForwardAnimation(mode, left);
        }

        return false;
    }

    public void onImageLoadConfigChanged()
    {
        if (pages != null)
        {
            for (BasePage page : (ArrayList<BasePage>) (ArrayList) pages)
            {
                if (page != null)
                    page.onImageLoadConfigChanged();
            }
        }
    }

    @Override
    public void onStart()
    {
        LogUtils.t("NovelBaseContainer", "onActivityResume() +++++++");

        // Mirrors active; after super.onStart it also activates the current page if it is not
        // already active.
        if (!needsInit)
            handler.sendEmptyMessage(4);

        if (!this.isNativeMode())
            ScreenSettingManager.getInstance().applySetting(FunctionWindowManager.getInstance().getCurrentActivity(), 3, 1);

        super.onStart();

        BasePage page = getCurrentPage();
        if (page != null)
            if (!page.isActive())
                page.active();

        LogUtils.t("NovelBaseContainer", "onActivityResume() -------");
    }

    @Override
    public void onStop()
    {
        LogUtils.t("NovelBaseContainer", "onStop() +++++++ @" + Integer.toHexString(this.hashCode()));

        super.onStop();

        // Deactivates the current page after super.onStop, then restores screen settings outside
        // native mode.
        BasePage page = getCurrentPage();
        if (page != null)
            if (page.isActive())
                page.deactive();

        if (!this.isNativeMode())
            ScreenSettingManager.getInstance().restoreSetting(FunctionWindowManager.getInstance().getCurrentActivity(), 3, 1);

        LogUtils.t("NovelBaseContainer", "onStop() ------- @" + Integer.toHexString(this.hashCode()));
    }

    /**
     * 重新加载
     */
    public void reload()
    {
        // Re-prepares the navigator before reloading, as the constructor does outside native mode.
        if (!isNativeMode())
            getNovelContext().getNavigator().prepare();

        BasePage page = getCurrentPage();
        if (page != null)
            page.reload();
    }

    public void removeSelectionView()
    {
        BasePage page = getCurrentPage();
        if (page != null && page.isSelectMode())
            page.removeSelectionView();

    }

    /**
     * 清理皮肤换肤代理
     */
    public void rmSkinChangeListener()
    {
        BasePage page = getCurrentPage();
        if (page != null)
            page.removeSkinChangeListener();
    }

    public void setSkinChangeListener(SkinChangeListener skinChangeListener)
    {
        BasePage page = getCurrentPage();
        if (page != null)
            page.setSkinChangeListener(skinChangeListener);
    }

    /**
     * Floating views that implement SkinSwitchable are switched first, then every page in the
     * stack.
     */
    public void switchSkin()
    {
        if (floatingViews != null)
        {
            for (Object[] objs : floatingViews)
            {
                View view = (View) objs[0];
                if (view instanceof SkinSwitchable)
                {
                    ((SkinSwitchable) view).switchSkin();
                }
            }
        }

        for (BasePage page : (ArrayList<BasePage>) (ArrayList) pages)
        {
            page.switchSkin();
        }
    }

}
