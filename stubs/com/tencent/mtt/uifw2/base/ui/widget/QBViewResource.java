// Stand-in for the UI framework's view-resource helper: turns drawable and colour resource ids into drawables and colour lists.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

public class QBViewResource {
    private static final int[] PRESSED = { android.R.attr.state_pressed };
    private static final int[] SELECTED = { android.R.attr.state_selected };
    private static final int[] DISABLED = { -android.R.attr.state_enabled };
    private static final int[] OTHER = {};

    /** The drawable tinted with the colour; the colour alone when there is no drawable; null when neither is set. */
    public static Drawable drawable(int drawableId, int colorId) {
        if (drawableId != WidgetConstants.NONE) {
            Drawable d = ResourceUtils.getDrawable(drawableId).mutate();
            if (colorId != WidgetConstants.NONE)
                d.setTint(ResourceUtils.getColor(colorId));
            return d;
        }
        return colorId != WidgetConstants.NONE ? new ColorDrawable(ResourceUtils.getColor(colorId)) : null;
    }

    /**
     * Normal, pressed and disabled looks. A missing pressed drawable or colour falls back to the normal one;
     * without a disabled drawable the normal look is drawn with disabledAlpha.
     */
    public static Drawable states(int normal, int normalColor, int pressed, int pressedColor, int disabled,
            int disabledAlpha) {
        Drawable normalDrawable = drawable(normal, normalColor);
        Drawable pressedDrawable = drawable(pressed != WidgetConstants.NONE ? pressed : normal,
                pressedColor != WidgetConstants.NONE ? pressedColor : normalColor);
        Drawable disabledDrawable = disabled != WidgetConstants.NONE ? drawable(disabled, normalColor)
                : drawable(normal, normalColor);
        if (normalDrawable == null && pressedDrawable == null)
            return null;
        StateListDrawable list = new StateListDrawable();
        if (pressedDrawable != null) {
            list.addState(PRESSED, pressedDrawable);
            list.addState(SELECTED, pressedDrawable);
        }
        if (disabledDrawable != null) {
            disabledDrawable.setAlpha(disabledAlpha);
            list.addState(DISABLED, disabledDrawable);
        }
        if (normalDrawable != null)
            list.addState(OTHER, normalDrawable);
        return list;
    }

    /** Text colours: pressed and selected use the pressed colour, disabled the disabled one (else the normal one) with disabledAlpha. */
    public static ColorStateList colors(int normal, int pressed, int disabled, int disabledAlpha) {
        int normalColor = ResourceUtils.getColor(normal);
        int pressedColor = pressed != WidgetConstants.NONE ? ResourceUtils.getColor(pressed) : normalColor;
        int disabledColor = disabled != WidgetConstants.NONE ? ResourceUtils.getColor(disabled) : normalColor;
        disabledColor = (disabledColor & 0x00FFFFFF) | (disabledAlpha << 24);
        return new ColorStateList(new int[][] { PRESSED, SELECTED, DISABLED, OTHER },
                new int[] { pressedColor, pressedColor, disabledColor, normalColor });
    }

    /** Passes a skin switch on to every SkinSwitchable below the group. */
    public static void switchSkin(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SkinSwitchable)
                ((SkinSwitchable) child).switchSkin();
            else if (child instanceof ViewGroup)
                switchSkin((ViewGroup) child);
        }
    }
}
