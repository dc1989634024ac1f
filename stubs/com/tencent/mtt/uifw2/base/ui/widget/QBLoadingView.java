// Stand-in for the UI framework's loading indicator: a spinning icon beside a text.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QBLoadingView extends LinearLayout {
    public enum Type {
        DEFAULT
    }

    private ImageView iconView;
    private TextView textView;

    public QBLoadingView(Context context, Type type, boolean showText) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        addView(iconView);
        textView = new TextView(context);
        textView.setVisibility(showText ? VISIBLE : GONE);
        addView(textView);
    }

    public void setFontSize(int px) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setLoadingIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setIconSize(int px) {
        iconView.setLayoutParams(new LayoutParams(px, px));
    }

    public void setTextColorRes(int colorId) {
        textView.setTextColor(getResources().getColorStateList(colorId, null));
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void startLoading() {
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        iconView.startAnimation(spin);
    }

    public void stopLoading() {
        iconView.clearAnimation();
    }
}
