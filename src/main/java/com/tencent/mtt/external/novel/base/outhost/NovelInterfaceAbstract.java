/*
 * Bridges the host's window callbacks to a per-window INovelActivityInterface that subclasses
 * create in onCreate. Nearly every callback forwards only while that interface exists and
 * otherwise returns false or null, so calls before onCreate or after the matching onDestroy do
 * nothing. The hashCode of the activity passed to onCreate is kept, and onStop and onDestroy act
 * only when the calling activity has the same hash. This keeps an older activity from tearing down
 * a newer window's interface. createNovelContainer separately builds a container bound to the main
 * activity, for embedding as a PageHost.
 */
package com.tencent.mtt.external.novel.base.outhost;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.browser.window.BrowserWebViewClient;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.INovelActivityInterface;
import com.tencent.mtt.external.novel.inhost.INovelInterface;

/**
 * 小说模块接口的抽象基类。<br>
 * 窗口生命周期回调转发给mActiviInterface，具体的界面层接口和容器由子类创建。<br>
 */
public abstract class NovelInterfaceAbstract implements
        INovelInterface
{
    /**
     * Replaced on every onCreate, and set to null only by onDestroy from the same activity.
     */
    public INovelActivityInterface mActiviInterface = null; // 小说入口及内容Activity对应的视图业务接口。
    /**
     * -1 until the first onCreate. Only the activity from the latest onCreate is remembered.
     */
    private int activityHash = -1; // 最近一次onCreate时传入的activity的hashcode。

    /**
     * appType reads from it without a null check, so it must be assigned before appType is called.
     */
    public NovelContext sContext = null;

    /**
     * 产品类型，取自sContext。
     */
    public int appType() { return sContext.appType; }
    
    @Override
    public void afterFinish(boolean recoverContentWindow, boolean isStop, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.afterFinish(recoverContentWindow, isStop, activity);
        }
        LogUtils.t("NovelInterfaceImpl", "afterFinish:"+recoverContentWindow+","+isStop);
    }

    @Override
    public void back(boolean doAnim, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.back(doAnim, activity);
        }
    }

    @Override
    public void beforFinish(boolean doAnim, boolean doCache, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.beforFinish(doAnim, doCache, activity);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event, QbActivityBase activity) {
        // False when no interface exists, so the host treats the key as unhandled.
        return (null != mActiviInterface)?(mActiviInterface.dispatchKeyEvent(event, activity)):false;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.dispatchTouchEvent(ev, activity);
        }
    }

    @Override
    public INovelActivityInterface getActivityInterface() {
        return mActiviInterface;
    }

    @Override
    public View getNovelContainer() {
        // Null before onCreate or after the matching onDestroy.
        return (null != mActiviInterface)?mActiviInterface.getNovelContainer():null;
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onActivityResult(arg0, arg1, arg2, activity);
        }
    }

    @Override
    public void onAttachedToWindow(QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onAttachedToWindow(activity);
        }
    }

    @Override
    public void onChanged(Window window, int type, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onChanged(window, type, activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration arg0, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onConfigurationChanged(arg0, activity);
        }
    }

    @Override
    public void onCreate(Bundle arg0, QbActivityBase activity) {
        mActiviInterface = createActivityInterface();
        mActiviInterface.onCreate(arg0, activity);
        // 记录创建mActiviInterface的activity，onStop和onDestroy只响应该activity。
        activityHash = activity.hashCode();
    }

    @Override
    public void onDestroy(QbActivityBase activity) {
        LogUtils.t("NovelInterfaceImpl", "onStop:"+activityHash+","+activity.hashCode());
        if ( activityHash == activity.hashCode() ) {
            if ( null != mActiviInterface ) {
                mActiviInterface.onDestroy(activity);
            }
            mActiviInterface = null;
        }
    }

    @Override
    public void onDetachedFromWindow(QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onDetachedFromWindow(activity);
        }
    }

    @Override
    public void onFinish(QbActivityBase activity) {
        
    }

    @Override
    public void onHiddenInputMethod(QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onHiddenInputMethod(activity);
        }
    }

    @Override
    public void onInputMethodViewSizeChange(int top, int bottom, int left, int right, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onInputMethodViewSizeChange(top, bottom, left, right, activity);
        }
    }

    @Override
    public boolean onKeyDown(int arg0, KeyEvent arg1, QbActivityBase activity) {
        // Key callbacks report false when there is no interface.
        return (null != mActiviInterface)?(mActiviInterface.onKeyDown(arg0, arg1, activity)):false;
    }

    @Override
    public boolean onKeyUp(int arg0, KeyEvent arg1, QbActivityBase activity) {
        return (null != mActiviInterface)?(mActiviInterface.onKeyUp(arg0, arg1, activity)):false;
    }

    @Override
    public void onPause(QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onPause(activity);
        }
    }

    @Override
    public void onRestart(QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onRestart(activity);
        }
    }

    @Override
    public void onResume(QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onResume(activity);
        }
    }

    @Override
    public void onShowInputMethod(QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onShowInputMethod(activity);
        }
    }

    @Override
    public void onStart(boolean doAnim, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onStart(doAnim, activity);
        }
    }

    @Override
    public void onStop(boolean doAnim, QbActivityBase activity) {
        LogUtils.t("NovelInterfaceImpl", "onStop:"+activityHash+","+activity.hashCode());
        if ( activityHash == activity.hashCode() ) {
            if ( null != mActiviInterface ) {
                mActiviInterface.onStop(doAnim, activity);
            }
        }
    }

    @Override
    public void onSwitchSkin(QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onSwitchSkin(activity);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev, QbActivityBase activity) {
        return (null != mActiviInterface)?(mActiviInterface.onTouchEvent(ev, activity)):false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, QbActivityBase activity) {
        if ( null != mActiviInterface ) {
            mActiviInterface.onWindowFocusChanged(hasFocus, activity);
        }
    }
    
    @Override
    public void openContentPage(Bundle obj) {
        if ( null != mActiviInterface ) {
            mActiviInterface.openContentPage(obj);
        }
    }
    
    @Override
    public boolean setRequestedOrientation(int requestedOrientation, QbActivityBase activity) {
        // Without an interface, false is returned; NovelContentActivityBase also returns false
        // only when no change is needed.
        return (null != mActiviInterface)?(mActiviInterface.setRequestedOrientation(requestedOrientation, activity)):false;
    }


    /**
     * 创建小说窗口业务对应的界面层接口。<br>
     */
    protected abstract INovelActivityInterface createActivityInterface();
    /**
     * createNovelContainer calls this with the main activity rather than a window's own activity.
     */
    protected abstract NovelBaseContainer createContainer(Activity activity);
    
    /**
     * 获取外部容器界面，自己业务接口对应的container。
     */
    @Override
    public PageHost createNovelContainer(BrowserWebViewClient webViewClient) {
        // 用主Activity创建容器，并挂上主Activity的Window。
        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        // Unlike the per-window path, the container is not set as any activity's content view
        // here. It receives the main window and the web view client and is then returned as a
        // PageHost, which NovelBaseContainer must therefore extend or implement.
        NovelBaseContainer created_container = createContainer(activity);
        created_container.window = activity.getWindow();
        created_container.setWebViewClient(webViewClient);
        return created_container;
    }
    
    @Override
    public String getVersion() { return "20160628_185639"; }

}
