// Stand-in for the browser's toast helper: shows an android.widget.Toast on the main thread.
package com.tencent.mtt.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;

public class ToastUtils {
    /** duration: 0 short, 1 long. */
    public static void show(int stringId, int duration) {
        show(ResourceUtils.getString(stringId), duration);
    }

    public static void show(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(ContextHolder.getAppContext(), text, duration).show());
    }
}
