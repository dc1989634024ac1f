// Stand-in for the browser's title bar metrics.
package com.tencent.mtt.base.nativepage;

import android.content.res.Resources;

public class TitleBarMetrics {
    /** Title bar height in pixels: 48 dp. */
    public static int HEIGHT = (int) (48 * Resources.getSystem().getDisplayMetrics().density);
}
