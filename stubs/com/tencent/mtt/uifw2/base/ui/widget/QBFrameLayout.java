// Stand-in for the UI framework's skinnable FrameLayout.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

public class QBFrameLayout extends FrameLayout implements SkinSwitchable {
    public QBFrameLayout(Context context) {
        super(context);
    }

    @Override
    public void switchSkin() {
        QBViewResource.switchSkin(this);
    }
}
