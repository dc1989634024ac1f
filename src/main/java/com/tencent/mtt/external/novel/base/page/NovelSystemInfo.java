package com.tencent.mtt.external.novel.base.page;

import android.os.Build;

/**
 * What the device supports.
 */
public class NovelSystemInfo {
    /**
     * Immersive full screen (hidden navigation bar that comes back on a swipe) exists from Android 4.4.
     */
    public static boolean immersiveSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
