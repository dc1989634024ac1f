// Stand-in for the UI framework's skinnable ImageView.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.ImageView;

public class QBImageView extends ImageView {
    /** Skin settings of the image; the day look serves for every skin. */
    public static class ResourceManager {
        public boolean skinEnabled = true;
    }

    public ResourceManager mQBImageViewResourceManager = new ResourceManager();

    public QBImageView(Context context) {
        super(context);
    }

    /** The day look serves, so no night mask is drawn. */
    public void setUseMaskForNightMode(boolean useMask) {
    }
}
