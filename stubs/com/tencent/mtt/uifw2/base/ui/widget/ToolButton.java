// Stand-in for the UI framework's tool-bar button: an image above a text, restyled when its state changes.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;

public class ToolButton extends TextItemView {
    public ToolButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /** Subclasses give the look of each state in refreshStyle. */
    public void setState(int state) {
        refreshStyle();
    }

    public void refreshStyle() {
        refreshDrawableState();
    }

    public void setImageIds(int normal, int normalColor, int pressed, int pressedColor, int disabled,
            int disabledAlpha) {
        setCompoundDrawablesWithIntrinsicBounds(null,
                QBViewResource.states(normal, normalColor, pressed, pressedColor, disabled, disabledAlpha), null, null);
    }

    public void setImageId(int image, int colorId) {
        setCompoundDrawablesWithIntrinsicBounds(null, QBViewResource.drawable(image, colorId), null, null);
    }

    public void setBackgroundId(int drawableId) {
        setBackground(QBViewResource.drawable(drawableId, WidgetConstants.NONE));
    }
}
