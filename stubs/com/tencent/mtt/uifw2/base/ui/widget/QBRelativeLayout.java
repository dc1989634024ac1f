// Stand-in for the UI framework's skinnable RelativeLayout.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

public class QBRelativeLayout extends RelativeLayout implements SkinSwitchable {
    public QBRelativeLayout(Context context) {
        super(context);
    }

    public void setBackgroundIds(int drawableId, int colorId) {
        setBackground(QBViewResource.drawable(drawableId, colorId));
    }

    @Override
    public void switchSkin() {
        QBViewResource.switchSkin(this);
    }
}
