// Stand-in for the UI framework's divider line.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

public class DividerView extends QBSkinView {
    public DividerView(Context context) {
        super(context);
    }
}
