/*
 * Base logic for a novel content window, driven by a host QbActivityBase through
 * INovelActivityInterface callbacks. Subclasses supply the container, content saving and the
 * page-status check. onCreate configures the window, copies open parameters from the intent
 * extras, builds the container, opens it with those extras and creates the screen-lock helper;
 * most later callbacks forward to the container or that helper. Finishing runs beforFinish and
 * then afterFinish. onDestroy runs beforFinish itself, with caching, when the window is still
 * active, and then tears everything down. The BACK key is recorded on key down and handled on key
 * up, after the container has had a chance to consume it.
 */
package com.tencent.mtt.external.novel.base.outhost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.file.FileChooserHelper;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.window.PageManager;
import com.tencent.mtt.browser.window.WindowFlagHelper;
import com.tencent.mtt.external.NovelOpenArgs;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.util.NovelHostCallback;
import com.tencent.mtt.external.novel.base.util.NovelScreenLockController;
import com.tencent.mtt.external.novel.inhost.INovelActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;

/**
 * 小说书籍内容窗口的实现基类。<br>
 * 负责内容窗口的Window设置、容器创建及窗口事件的响应，具体产品由子类实现。<br>
 */

public abstract class NovelContentActivityBase implements NovelHostCallback, INovelActivityInterface {
    /**
     * True from the end of onCreate until beforFinish runs. onDestroy checks it so that
     * beforFinish does not run a second time.
     */
    protected boolean isActive = false;
    /**
     * Set from "book_content_from_multi" in the intent extras. Stays false when the key is absent.
     */
    public boolean fromMultiWindow = false;
    /**
     * Set from "book_content_from_multi_window_id" in the intent extras. Stays 0 when the key is
     * absent.
     */
    public int multiWindowId = 0;
    /**
     * Set from "book_id" in onCreate. It is used for the shelf lookup, the finish report in
     * afterFinish and onBookDestroy.
     */
    protected String bookId = "";
    /**
     * Set only by a BACK key down and cleared by the next BACK key up, so a BACK up with no
     * preceding down is ignored.
     */
    protected boolean backPressed = false;
    /**
     * Created at the end of onCreate and released in onDestroy. Every use checks for null, so
     * events before creation skip screen-timeout handling.
     */
    protected NovelScreenLockController windowHelper = null;
    /**
     * Null until onCreate. back, onResume, onSwitchSkin and setRequestedOrientation use it without
     * a null check, so they rely on onCreate having run.
     */
    public NovelBaseContainer novelContainer = null;

    /**
     * Acts only while the browser is running and a main activity exists. isStop true adds window
     * flag 256 to the main activity's window, and false clears it. beforFinish passes its doCache
     * value here.
     */
    protected static void setWindowFlag(boolean isStop) {
        if ( BrowserBootManager.getInstance().isBrowserRunning()) {
            WindowFlagHelper helper = WindowFlagHelper.getInstance();
            MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
            if ( null != activity ) {
                Window window = activity.getWindow();
                if ( isStop ) {
                    helper.addFlag(window, 256);
                }
                else {
                    helper.clearFlag(window, 256);
                }
            }
        }
    }

    /**
     * Called once from onCreate, after initWindow. The result is given the activity's window and
     * becomes the content view.
     */
    protected abstract NovelBaseContainer createContainer(QbActivityBase activity);
    
    /**
     * 初始化window相关属性。<br>
     */
    @SuppressLint("InlinedApi")
    protected void initWindow(Activity activity) {
        // Runs from onCreate before setContentView, which Android requires for
        // requestWindowFeature. Soft input starts hidden and the window resizes for the keyboard.
        // The window is attached to the layout config here and detached in onDestroy.
        LogUtils.t("NovelContentActivityImplBase", "initWindow +++++++");
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = activity.getWindow();
        // 系统版本支持时开启硬件加速
        if (DeviceUtils.getSdkVersion() >= 11) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DeviceUtils.applyWindowStyle(activity);
        getNovelContext().layoutConfig.attachWindow(window);
        LogUtils.t("NovelContentActivityImplBase", "initWindow -------");
    }
    
    /**
     * Does nothing until the container exists.
     */
    public void refreshStorePage(String sBookId, int nType){
        LogUtils.t("NovelContentActivityImplBase","refreshStorePageStatus:" + sBookId + "|" + nType);
        if(novelContainer != null){
            novelContainer.refreshStorePageStatus(sBookId, nType);
        }
    }

    abstract public void saveContent(boolean force);
    abstract public boolean isPageStatusOn();
    
    @Override
    public void afterFinish(boolean doAnim, boolean doCache, QbActivityBase activity) {
        LogUtils.t("NovelContentActivityImplBase", "finish step 3");
        if (!doAnim) {
            activity.overridePendingTransition(0, NovelOpenArgs.quickExitAnim);
        } else {
            activity.overridePendingTransition(NovelOpenArgs.enterAnim, NovelOpenArgs.exitAnim);
        }
        LogUtils.t("NovelContentActivityImplBase", "finish step 4");
        if (!doCache) {
            BrowserPage page = PageManager.getInstance().getCurrentPage();
            if(page != null){
                int pageId = page.getId();
                getNovelContext().getActivityHelper().onContentFinished(pageId, bookId, true, true, true);
            }
        }
        LogUtils.t("NovelContentActivityImplBase", "finish step 5");
    }
    
    /**
     * Asks the helper to restore the screen timeout asynchronously. Does nothing before onCreate.
     */
    public void resumeWindowHelper() {
        if ( null != windowHelper ) {
            windowHelper.restoreScreenTimeoutAsync();
        }
    }
    
    @Override
    public void back(boolean doAnim, QbActivityBase activity) {
        if (novelContainer.canGoBack()) {
            novelContainer.back(doAnim);
        } else {
            beforFinish(true, false, activity);
        }
    }

    @Override
    public void beforFinish(boolean doAnim, boolean doCache, QbActivityBase activity) {
        LogUtils.t("NovelContentActivityImplBase", "finish doAnim=" + doAnim + ", doCache=" + doCache);
        isActive = false;
        if (doCache) {
            saveContent(true);
        }
        setWindowFlag(doCache);
        LogUtils.t("NovelContentActivityImplBase", "finish step 1");
        if (!doAnim) {
            if (null != novelContainer) {
                novelContainer.deactive();
            }
        }

        LogUtils.t("NovelContentActivityImplBase", "finish step 2");
    }

    /**
     * Refreshes the current page as the menu action. Returns false when there is no container,
     * which makes onKeyUp report MENU as unhandled.
     */
    public boolean showMenu() {
        if (null != novelContainer) {
            novelContainer.refreshCurrentPage();
            return true;
        }
        return false;
    }

    /**
     * Used by onKeyUp for BACK. A false result means the caller must finish the window instead.
     */
    public boolean goBackInPage() {
        if (novelContainer != null && novelContainer.canGoBack()) {
            // 回退至上一页面
            novelContainer.back(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event, QbActivityBase activity) {
        // 当有可能屏幕亮灭的时候，需要对Window进行额外的管理。

        if (MultiWindowManager.getInstance().handleKeyEvent(event)) {
            return true;
        } else {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && null != windowHelper) {
                windowHelper.keepScreenOn(isPageStatusOn());
            }
            return (null != novelContainer) ? novelContainer.dispatchKeyEvent(event) : false;
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev, QbActivityBase activity) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (null != windowHelper) {
                windowHelper.keepScreenOn(isPageStatusOn());
            }
        }
    }

    public View getNovelContainer() {
        return novelContainer;
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2, QbActivityBase activity) {
        // 这些请求码交给文件模块处理。
        switch (arg0) {
            case 1:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
                FileChooserHelper.getInstance().onActivityResult(activity, arg0, arg1, arg2);
                break;
            default:
                break;
        }
        // 所有结果都再交给功能窗口管理统一处理。
        FunctionWindowManager.getInstance().onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onAttachedToWindow(QbActivityBase activity) {
        
    }

    @Override
    public void onChanged(Window window, int type, QbActivityBase activity) {
        if ( window == activity.getWindow() ) {
            if ((type & 1) == 0) {
                LogUtils.t("NovelContentActivityImplBase", "收到FullScreenManager全屏被退出的事件，确保小说窗口Window的各个属性有正确的被设置");
                // 收到FullScreenManager全屏被退出的事件，确保小说窗口Window的各个属性有正确的被设置
                getNovelContext().layoutConfig.updateBars();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, QbActivityBase activity) {
        // 小说模块这边不用触发什么东西。
        
    }

    @Override
    public void onCreate(Bundle arg0, QbActivityBase activity) {
        LogUtils.t("NovelContentActivityImplBase", "onCreate("+arg0+", "+activity+") +++++++");
        activity.getWindow().setFormat(PixelFormat.UNKNOWN);
        this.initWindow(activity);

        Bundle data = activity.getIntent().getExtras();

        // 打开参数通过bundle传入，需要时补充书籍的连载信息。
        if(data != null){
            if(data.containsKey("book_content_from_multi")){
                fromMultiWindow = data.getBoolean("book_content_from_multi");
            }
            if(data.containsKey("book_content_from_multi_window_id")){
                multiWindowId = data.getInt("book_content_from_multi_window_id");
            }
            if(data.containsKey("book_id")){
                bookId = data.getString("book_id");
            }
            if(data.containsKey("main_activity_screen_port")){
                getNovelContext().getActivityHelper().mainActivityScreenPort = data.getInt("main_activity_screen_port");
            }

        // skipBookInfoOnce suppresses the shelf lookup for one onCreate. It is reset to false
        // after the page opens, even when the extras were null.
        if (!getNovelContext().getActivityHelper().skipBookInfoOnce ) {            
            // A found shelf entry writes its serial id, serial word count and current chapter id
            // into the same Bundle that doOpenPage receives below. When none is found, the extras
            // pass through unchanged.
            NovelBookInfo bookInfo = getNovelContext().getDataManager().findShelfBookById( bookId,  2, 0); 
            if ( bookInfo != null ) {
                data.putInt("book_serial_id", bookInfo.readSerialId);
                data.putInt("book_serial_words_num", bookInfo.serialWordsNum);
                data.putInt("book_chapter_id", bookInfo.curChapterId);
            }        
        }
        }
        
        novelContainer = this.createContainer(activity);
        novelContainer.window = activity.getWindow();
        activity.setContentView(novelContainer);
        novelContainer.doOpenPage(21, (data != null) ? data : new Bundle(), false, null);
        isActive = true;
        
        getNovelContext().getActivityHelper().skipBookInfoOnce = false;

        // 将窗口辅助类进行实例化
        windowHelper = new NovelScreenLockController(activity.getWindow(), getNovelContext());
        
        LogUtils.t("NovelContentActivityImplBase", "onCreate -------");
    }

    @Override
    public void onDestroy(QbActivityBase activity) {
        if (isActive) {
            beforFinish(false, true, activity);
        }
        isActive = false;
        getNovelContext().layoutConfig.detachWindow();
        if (novelContainer != null) {
            novelContainer.destroy();
        }
        getNovelContext().getDataManager().onBookDestroy( bookId );
        if ( null != windowHelper ) {
            windowHelper.release();
        }
        
        activity.setResult(Activity.RESULT_OK, new Intent());
    }

    @Override
    public void onDetachedFromWindow(QbActivityBase activity) {
        
    }

    public void onFinish(QbActivityBase activity) {
        
    }

    @Override
    public void onHiddenInputMethod(QbActivityBase activity) {
        getNovelContext().layoutConfig.updateBars();
    }

    @Override
    public void onInputMethodViewSizeChange(int top, int bottom, int left, int right, QbActivityBase activity) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg, QbActivityBase activity) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg, QbActivityBase activity) {
        boolean ret = true;
        if ((null != novelContainer) && novelContainer.onKeyDown(keyCode, msg)) {

        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // backPressed在onKeyDown响应时才置位，BACK在UP时处理。
                if (!backPressed) {
                    backPressed = false;
                } else {
                    backPressed = false;
                    if (!goBackInPage()) {
                        // 页面无法回退时快速结束窗口
                        ((NovelProxyActivity) activity).finishWithAnim(true, false);
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (!showMenu()) {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }

        return ret;
    }

    @Override
    public void onPause(QbActivityBase activity) {
        if (null != novelContainer) {
            novelContainer.onStop();
        }
        if ( null != windowHelper ) {
            windowHelper.restoreScreenTimeout();
        }
    }

    @Override
    public void onRestart(QbActivityBase activity) {

    }

    @Override
    public void onResume(QbActivityBase activity) {
        LogUtils.t("NovelContentActivityImplBase", "onResume("+activity+") this="+
                Integer.toHexString(this.hashCode())+" +++++++");
        getNovelContext().layoutConfig.updateBars();
        LogUtils.t("NovelContentActivityImplBase", "onResume step 2");
        if ( null != windowHelper ) {
            windowHelper.keepScreenOn(isPageStatusOn());
            windowHelper.restoreScreenTimeoutAsync();
        }
        LogUtils.t("NovelContentActivityImplBase", "onResume step 3");
        novelContainer.onStart();
        MultiWindowManager.getInstance().setActivePage(novelContainer);
        LogUtils.t("NovelContentActivityImplBase", "onResume -------");
        LogUtils.t("NovelContentActivityImplBase", "onResume step 4");

    }

    @Override
    public void onShowInputMethod(QbActivityBase activity) {
    }

    @Override
    public void onStart(boolean doAnim, QbActivityBase activity) {
        LogUtils.t("NovelContentActivityImplBase", "onStart("+doAnim+") +++++++");
        getNovelContext().getActivityHelper().onActivityStart(doAnim,
                activity);
        LogUtils.t("NovelContentActivityImplBase", "onStart("+ doAnim +") -------");
    }

    @Override
    public void onSwitchSkin(QbActivityBase activity) {
        novelContainer.switchSkin();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, QbActivityBase activity) {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, QbActivityBase activity) {
    }
    
    @Override
    public void openContentPage(Bundle obj) {
        if ( null == novelContainer ) return;
        novelContainer.doOpenPage( 21 , (obj != null) ? obj : new Bundle(), false, null);
    }

    @Override
    public boolean setRequestedOrientation(final int requestedOrientation, QbActivityBase activity) {
        boolean changed = true;
        LogUtils.t("NovelContentActivityImplBase", "setRequestedOrientation("
                + requestedOrientation + ", " + activity + ")");
        // 与当前方向相同时不再重复申请
        if(requestedOrientation == -1) {
            novelContainer.post(new Runnable() {

                @Override
                public void run() {
                    getNovelContext().getActivityHelper().resetOrientation(false);
                }
            });
        } else {
            int screenOrientaion = getNovelContext()
                    .getActivityHelper().getScreenOrientation( false);
            if (requestedOrientation == screenOrientaion) {
                changed = false;
            }            
        }
        
        return changed;
    }
}
