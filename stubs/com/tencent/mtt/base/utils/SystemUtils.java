// Stand-in for the browser's system helpers: window brightness and clock time.
package com.tencent.mtt.base.utils;

import android.view.Window;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtils {
    /**
     * brightness runs from 0 to 255.
     */
    public static void setWindowBrightness(Window window, int brightness) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        window.setAttributes(lp);
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time));
    }
}
