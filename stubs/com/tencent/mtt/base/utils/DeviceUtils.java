// Stand-in for the browser's device helpers: platform values of the running device.
package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import com.tencent.mtt.AppContext;

public class DeviceUtils {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth() {
        return AppContext.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppContext.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    /**
     * The stand-in host has no window style settings of its own, so the platform style stays.
     */
    public static void applyWindowStyle(Activity activity) {
    }
}
