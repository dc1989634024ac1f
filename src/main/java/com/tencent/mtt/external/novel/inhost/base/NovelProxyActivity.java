/*
 * Hosts one novel module in each activity. onCreate registers the activity under WINDOW_ID with
 * FunctionWindowManager, takes the module picked by the intent extras, and then passes it every
 * lifecycle, window, key and touch callback with the activity as the last argument. Most callbacks
 * reach the module after the superclass has run. onDestroy, onDetachedFromWindow and the input
 * handlers call the module first. Every handler except setRequestedOrientation expects onCreate to
 * have set the module.
 */
package com.tencent.mtt.external.novel.inhost.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.external.novel.base.outhost.NovelAccessPointImpl;
import com.tencent.mtt.external.novel.inhost.INovelInterface;

/**
 * The novel content activity. It takes the module of its intent's "app_type" from the access point
 * and forwards its lifecycle to it; the host finds it in window slot 125.
 */
public class NovelProxyActivity extends QbActivityBase {
    public static final int WINDOW_ID = 125;

    INovelInterface novelInterface = null;
    /**
     * False until the first onStart, then true for the rest of this instance's life, restarts
     * included.
     */
    boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FunctionWindowManager.getInstance().addActivity(WINDOW_ID, this);
        novelInterface = NovelAccessPointImpl.getInstance().accessByAppType(getIntent().getExtras());
        // The module gets savedInstanceState as the platform gives it: null on a first creation,
        // and the saved state after a recreation.
        novelInterface.onCreate(savedInstanceState, this);
    }

    /**
     * doAnim: the closing animation, or the quick exit; doCache: the content stays cached for a
     * return to it.
     */
    public void finishWithAnim(boolean doAnim, boolean doCache) {
        // The module sees three calls in this order, all with the same flags: beforFinish, then
        // onFinish from inside finish(), then afterFinish.
        novelInterface.beforFinish(doAnim, doCache, this);
        finish();
        novelInterface.afterFinish(doAnim, doCache, this);
    }

    @Override
    public void finish() {
        // Any call to finish(), not only one from finishWithAnim, reaches the module's onFinish
        // before the superclass marks the activity as finishing.
        novelInterface.onFinish(this);
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start after creation is animated.
        novelInterface.onStart(!started, this);
        // Set after the call, so the first onStart passes true and every later one passes false.
        started = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        novelInterface.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        novelInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        novelInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing() tells the module whether this stop ends the activity or only hides it.
        novelInterface.onStop(isFinishing(), this);
    }

    @Override
    protected void onDestroy() {
        // The module is torn down before the superclass onDestroy runs, which is the reverse of
        // the order the other callbacks use.
        novelInterface.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        novelInterface.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        novelInterface.onAttachedToWindow(this);
    }

    @Override
    public void onDetachedFromWindow() {
        novelInterface.onDetachedFromWindow(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        novelInterface.onConfigurationChanged(newConfig, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        novelInterface.onWindowFocusChanged(hasFocus, this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit: when the module returns true, the superclass never sees the event. The
        // same rule holds in onTouchEvent, onKeyDown and onKeyUp.
        return novelInterface.dispatchKeyEvent(event, this) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Here the module only observes the touch. Its result is ignored, and the superclass
        // always dispatches the event.
        novelInterface.dispatchTouchEvent(ev, this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return novelInterface.onTouchEvent(event, this) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return novelInterface.onKeyDown(keyCode, event, this) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return novelInterface.onKeyUp(keyCode, event, this) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Until onCreate sets the module, the request goes straight to the superclass. After that,
        // a false from the module drops the request.
        if (novelInterface == null || novelInterface.setRequestedOrientation(requestedOrientation, this)) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
