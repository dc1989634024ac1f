// Stand-in for the UI framework's image button.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.ImageView;

public class IconButton extends ImageView {
    public IconButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    public void setBackgroundNormalPressIntIds(int normal, int normalColor, int pressed, int pressedColor) {
        setBackground(QBViewResource.states(normal, normalColor, pressed, pressedColor, WidgetConstants.NONE, 255));
    }

    public void setImageNormalPressIntIds(int normal, int normalColor, int pressed, int pressedColor) {
        setImageDrawable(QBViewResource.states(normal, normalColor, pressed, pressedColor, WidgetConstants.NONE, 255));
    }
}
