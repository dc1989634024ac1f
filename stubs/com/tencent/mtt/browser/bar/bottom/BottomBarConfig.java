// Stand-in for the browser's bottom tool bar settings.
package com.tencent.mtt.browser.bar.bottom;

import android.content.res.Resources;

public class BottomBarConfig {
    /** Height of the browser's bottom bar in pixels: 48 dp. */
    public static int barHeight = (int) (48 * Resources.getSystem().getDisplayMetrics().density);
}
