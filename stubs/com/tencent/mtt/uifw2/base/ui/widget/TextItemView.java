// Stand-in for the UI framework's text view: a TextView whose colours and backgrounds are given as resource ids and whose sizes are pixels.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class TextItemView extends TextView {
    public TextItemView(Context context) {
        super(context);
    }

    public void setTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    public void setTextSize(float px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextColorId(int colorId) {
        setTextColor(QBViewResource.colors(colorId, WidgetConstants.NONE, WidgetConstants.NONE, 255));
    }

    /** Normal colour, and the colour while pressed or selected. */
    public void setTextColorIds(int colorId, int pressedColorId) {
        setTextColor(QBViewResource.colors(colorId, pressedColorId, WidgetConstants.NONE, 255));
    }

    /** Normal, pressed and disabled colours; without a disabled colour the normal one is drawn with disabledAlpha. */
    public void setTextColorIds(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
        setTextColor(QBViewResource.colors(colorId, pressedColorId, disabledColorId, disabledAlpha));
    }

    public void setBackgroundIds(int normal, int normalColor, int pressed, int pressedColor) {
        setBackground(QBViewResource.states(normal, normalColor, pressed, pressedColor, WidgetConstants.NONE, 255));
    }
}
