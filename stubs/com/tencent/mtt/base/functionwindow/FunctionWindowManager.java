// Stand-in for the browser's window/activity manager: tracks the activities the host starts and the app's foreground state.
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mtt.MainActivity;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FunctionWindowManager {
    public enum WindowMode {
        FOREGROUND, BACKGROUND
    }

    public interface ApplicationStateListener {
        void onApplicationState(WindowMode mode);
    }

    private static final FunctionWindowManager INSTANCE = new FunctionWindowManager();
    private final HashMap<Integer, Activity> windows = new HashMap<Integer, Activity>();
    private final CopyOnWriteArrayList<ApplicationStateListener> listeners = new CopyOnWriteArrayList<ApplicationStateListener>();
    private MainActivity mainActivity;
    private Activity currentActivity;
    private WindowMode windowMode = WindowMode.BACKGROUND;

    public static FunctionWindowManager getInstance() {
        return INSTANCE;
    }

    public void register(ApplicationStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * Puts an activity in a window slot, e.g. the novel content activity in slot 125.
     */
    public synchronized void addActivity(int windowId, Activity activity) {
        windows.put(windowId, activity);
    }

    public synchronized Activity getActivity(int windowId) {
        return windows.get(windowId);
    }

    public synchronized MainActivity getMainActivity() {
        return mainActivity;
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    public WindowMode getWindowMode() {
        return windowMode;
    }

    /**
     * The stand-in host has no function windows of its own to hand a result to.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public synchronized void onActivityCreated(Activity activity) {
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            currentActivity = activity;
        }
        setWindowMode(WindowMode.FOREGROUND);
    }

    public void onActivityPaused(Activity activity) {
        if (getCurrentActivity() == activity) {
            setWindowMode(WindowMode.BACKGROUND);
        }
    }

    public synchronized void onActivityDestroyed(Activity activity) {
        windows.values().remove(activity);
        if (currentActivity == activity) currentActivity = null;
        if (mainActivity == activity) mainActivity = null;
    }

    private void setWindowMode(WindowMode mode) {
        if (windowMode != mode) {
            windowMode = mode;
            for (ApplicationStateListener l : listeners) {
                l.onApplicationState(mode);
            }
        }
    }
}
