/*
 * Adapts the novel module of one app type to the browser host. The constructor creates the shared
 * NovelContext and registers itself on it, and the activity interface and containers are then
 * created on demand. windowToNovel records which book is open for which browser window: onCreate
 * adds the content window's mapping, beforFinish drops it unless the window is cached, and
 * cancelRecover clears every mapping. startNovelContentActivityAtOnce reopens a mapped book later.
 * The login and browser-request callbacks forward to whatever novel container is open.
 */
package com.tencent.mtt.external.novel.base.outhost;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelContainer;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.INovelActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The novel module of one app type: its NovelContext, its content window and containers, and the
 * browser windows whose book it shows. A book shown for a window stays mapped to it until its
 * content window finishes without caching or the browser cancels the recovery.
 */
public class NovelInterfaceImpl extends NovelInterfaceAbstract {
    /**
     * Browser window id -> id of the book shown for it.
     */
    final HashMap<Integer, String> windowToNovel = new HashMap<Integer, String>();
    /**
     * Id of the browser window that the content window belongs to; it stays -1 until onCreate sets
     * it.
     */
    int contentWindowId = -1;

    public NovelInterfaceImpl(int appType) {
        sContext = new NovelContext(AppContext.getInstance(), appType);
        // The context gets a back reference to this object, so code that holds only the context
        // can reach the interface.
        sContext.novelInterface = this;
    }

    @Override
    protected INovelActivityInterface createActivityInterface() {
        // The activity interface shares this object's NovelContext, so both sides use the same
        // data manager and navigator.
        return new NovelContentActivityImpl(sContext);
    }

    @Override
    protected NovelBaseContainer createContainer(Activity activity) {
        // Containers opened inside the browser use mode 2, the browser-window mode.
        return new NovelContainer(activity, sContext, 2);
    }

    /**
     * The window of the content is the multi-window one it was opened from, else the browser's
     * current window.
     */
    @Override
    public void onCreate(Bundle arg0, QbActivityBase activity) {
        super.onCreate(arg0, activity);
        // The cast expects mActiviInterface to be a NovelContentActivityImpl, which is the type
        // createActivityInterface builds. super.onCreate runs before these fields are read.
        NovelContentActivityImpl content = (NovelContentActivityImpl) mActiviInterface;
        // A content window opened from the multi-window view keeps that window's id; otherwise it
        // is tied to the browser's current window. For example, opened from window 3, it maps 3 to
        // the book.
        contentWindowId = content.fromMultiWindow ? content.multiWindowId
                : BrowserWindowManager.getInstance().getCurrentWindow().getWindowId();
        // put replaces any book already mapped to this window, so a window holds at most one book.
        windowToNovel.put(contentWindowId, content.bookId);
        LogUtils.t("NovelInterfaceImpl", "window " + contentWindowId + " -> " + content.bookId);
    }

    @Override
    public void beforFinish(boolean doAnim, boolean doCache, QbActivityBase activity) {
        super.beforFinish(doAnim, doCache, activity);
        // A cached finish keeps the mapping, so the window can reopen its book through
        // startNovelContentActivityAtOnce. An uncached finish forgets it.
        if (!doCache) {
            windowToNovel.remove(contentWindowId);
        }
    }

    /**
     * No content window is recovered: the windows lose their books and the main window the flag
     * of a cached finish.
     */
    @Override
    public void cancelRecover() {
        windowToNovel.clear();
        NovelContentActivityBase.setWindowFlag(false);
    }

    /**
     * The temporary files are the archives unpacked for an import.
     */
    @Override
    public void clearTmpFiles() {
        FileUtils.deleteQuietly(sContext.storage.getCacheDir());
    }

    /**
     * Each mapped window with the name of its book (empty while the name is not known).
     */
    @Override
    public Map<Integer, String> getWindowToNovelTitle() {
        // A new map is built on every call, so callers can change it without touching
        // windowToNovel. Each book is looked up in the store again each time.
        HashMap<Integer, String> titles = new HashMap<Integer, String>();
        for (Map.Entry<Integer, String> entry : windowToNovel.entrySet()) {
            NovelBookInfo book = sContext.getDataManager().findShelfBookById(entry.getValue(), 2, 0);
            // A window whose book is not in the store, or has no name, maps to an empty string
            // instead of being left out.
            titles.put(entry.getKey(), book == null || book.bookName == null ? "" : book.bookName);
        }
        return titles;
    }

    @Override
    public Map<Integer, ?> getWindowToNovelID() {
        // Returns the live map, not a copy, so changes made through it alter the window mappings
        // here.
        return windowToNovel;
    }

    /**
     * A signed-in user sees the open pages again with the account.
     */
    @Override
    public void jsEx_LoginSuccess(IX5WebView web, int notify_type) {
        // Only an open NovelBaseContainer is reloaded; when none is open, a login success has no
        // effect here.
        View container = getNovelContainer();
        if (container instanceof NovelBaseContainer) {
            ((NovelBaseContainer) container).reload();
        }
    }

    @Override
    public void jsEx_LoginFailed(int erroCode, String msg, IX5WebView web, int notify_type) {
        LogUtils.t("NovelInterfaceImpl", "jsEx_LoginFailed:" + erroCode + "," + msg);
        // The failure is always logged, but the message is toasted only when it is non-empty and a
        // novel container is open.
        if (!TextUtils.isEmpty(msg) && getNovelContainer() != null) {
            ToastUtils.show(msg, 0);
        }
    }

    /**
     * The request goes to the open page as a page action (the notify type is the command); 1 when
     * the page took it.
     */
    @Override
    public int jsEx_ReqBrowser(String requestParams, String result, String callback, IX5WebView iWebView, int notify_Type) {
        // Returns 1 when the open container's page accepted the action, and 0 when there is no
        // container or it declined.
        View container = getNovelContainer();
        return container instanceof NovelBaseContainer
                && ((NovelBaseContainer) container).dispatchPageAction(notify_Type, requestParams, callback, false) ? 1 : 0;
    }

    /**
     * True when the open content window is the window's own, so there is nothing to switch.
     */
    @Override
    public boolean switchToNovel(int windowId) {
        // False both when there is no activity interface and when the window differs, e.g. content
        // window 3 asked about window 5.
        return mActiviInterface != null && windowId == contentWindowId;
    }

    /**
     * Opens the window's book again, without animation.
     */
    @Override
    public void startNovelContentActivityAtOnce(int windowId) {
        // A window with no mapped book does nothing.
        String bookId = windowToNovel.get(windowId);
        if (bookId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("book_id", bookId);
            // The flag and window id travel in the bundle, so the reopened book can be tied to
            // this same window again.
            bundle.putBoolean("book_content_from_multi", true);
            bundle.putInt("book_content_from_multi_window_id", windowId);
            sContext.getNavigator().startNovelActivity(bundle, false, 0, 0);
        }
    }
}
