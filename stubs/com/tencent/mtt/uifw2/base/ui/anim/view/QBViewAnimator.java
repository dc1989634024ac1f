// Stand-in for the UI framework's view animator: the platform's property animator of the view.
package com.tencent.mtt.uifw2.base.ui.anim.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class QBViewAnimator {
    public static ViewPropertyAnimator animate(View view) {
        return view.animate();
    }
}
