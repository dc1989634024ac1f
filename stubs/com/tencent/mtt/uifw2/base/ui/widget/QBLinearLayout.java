// Stand-in for the UI framework's skinnable LinearLayout.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

public class QBLinearLayout extends LinearLayout implements SkinSwitchable {
    public QBLinearLayout(Context context) {
        super(context);
    }

    public void setBackgroundIds(int drawableId, int colorId) {
        setBackground(QBViewResource.drawable(drawableId, colorId));
    }

    public void setBackgroundIds(int normal, int normalColor, int pressed, int pressedColor) {
        setBackground(QBViewResource.states(normal, normalColor, pressed, pressedColor, WidgetConstants.NONE, 255));
    }

    @Override
    public void switchSkin() {
        QBViewResource.switchSkin(this);
    }
}
