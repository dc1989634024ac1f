// Stand-in for the UI framework's view property helper.
package com.tencent.mtt.uifw2.base.ui.anim.view;

import android.view.View;

public class QBViewHelper {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
