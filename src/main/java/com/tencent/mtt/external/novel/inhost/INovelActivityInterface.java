/*
 * Lists the callbacks a hosting QbActivityBase forwards to novel view code: creation, start and
 * stop, focus, key and touch input, configuration and skin changes, input-method visibility and
 * finishing. The activity is passed as the last parameter so one implementation can serve
 * whichever activity hosts it. getNovelContainer and openContentPage are the only members without
 * it.
 */
package com.tencent.mtt.external.novel.inhost;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.tencent.mtt.QbActivityBase;

/**
 * The view-level side of a novel activity: the lifecycle the activity forwards, with the activity
 * last.
 */
public interface INovelActivityInterface {
    /**
     * beforFinish and afterFinish take the same doAnim and doCache flags, so one finish request
     * can be passed to both.
     */
    void afterFinish(boolean doAnim, boolean doCache, QbActivityBase activity);

    void back(boolean doAnim, QbActivityBase activity);

    void beforFinish(boolean doAnim, boolean doCache, QbActivityBase activity);

    /**
     * The boolean returns on the key and touch methods let the implementation report whether it
     * consumed the event, while dispatchTouchEvent returns nothing.
     */
    boolean dispatchKeyEvent(KeyEvent event, QbActivityBase activity);

    void dispatchTouchEvent(MotionEvent ev, QbActivityBase activity);

    View getNovelContainer();

    void onActivityResult(int requestCode, int resultCode, Intent data, QbActivityBase activity);

    void onAttachedToWindow(QbActivityBase activity);

    void onChanged(Window window, int type, QbActivityBase activity);

    void onConfigurationChanged(Configuration newConfig, QbActivityBase activity);

    void onCreate(Bundle savedInstanceState, QbActivityBase activity);

    void onDestroy(QbActivityBase activity);

    void onDetachedFromWindow(QbActivityBase activity);

    void onHiddenInputMethod(QbActivityBase activity);

    void onInputMethodViewSizeChange(int top, int bottom, int left, int right, QbActivityBase activity);

    boolean onKeyDown(int keyCode, KeyEvent event, QbActivityBase activity);

    boolean onKeyUp(int keyCode, KeyEvent event, QbActivityBase activity);

    void onPause(QbActivityBase activity);

    void onRestart(QbActivityBase activity);

    void onResume(QbActivityBase activity);

    void onShowInputMethod(QbActivityBase activity);

    void onStart(boolean doAnim, QbActivityBase activity);

    void onStop(boolean doAnim, QbActivityBase activity);

    void onSwitchSkin(QbActivityBase activity);

    boolean onTouchEvent(MotionEvent ev, QbActivityBase activity);

    void onWindowFocusChanged(boolean hasFocus, QbActivityBase activity);

    void openContentPage(Bundle bundle);

    boolean setRequestedOrientation(int requestedOrientation, QbActivityBase activity);
}
