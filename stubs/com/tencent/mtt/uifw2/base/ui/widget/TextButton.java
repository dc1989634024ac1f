// Stand-in for the UI framework's text button.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;

public class TextButton extends TextItemView {
    public TextButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /** The framework's preset button styles are not modelled: callers set the look through the id setters. */
    public void setStyle(int style) {
    }

    public void setBackgroundIds(int normal, int normalColor, int pressed, int pressedColor, int disabled,
            int disabledAlpha) {
        setBackground(QBViewResource.states(normal, normalColor, pressed, pressedColor, disabled, disabledAlpha));
    }
}
