// Stand-in for the browser's settings style: sizes, colours and images of settings items.
package com.tencent.mtt.browser.setting.style;

import android.graphics.Bitmap;

public class StyleConfig {
    public int marginSize;
    public float textSizeLarge;
    public float textSizeSmall;
    public float textSizeMedium;
    public int colorBase;
    public int colorAccent;
    public int colorText;
    public Bitmap background;
    public int colorHighlight;
    public int colorPressed;
    public int colorNormal;
    public float lineHeight;
    /** Colour resource ids of an item's normal and pressed background. */
    public int iconNormalId;
    public int iconPressedId;

    /** Re-reads the values after a skin switch; subclasses that read resources override it. */
    public void reloadResources() {
    }
}
