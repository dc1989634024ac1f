// Stand-in for the UI framework's tab bar.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class TabBarView extends LinearLayout {
    public TabBarView(Context context) {
        super(context);
    }
}
