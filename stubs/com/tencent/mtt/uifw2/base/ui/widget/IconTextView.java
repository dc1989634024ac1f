// Stand-in for the UI framework's icon-and-label view: an image followed by a text in one row.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class IconTextView extends LinearLayout {
    public QBImageView imageView;
    private TextItemView textView;

    public IconTextView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setClickable(true);
        imageView = new QBImageView(context);
        imageView.setDuplicateParentStateEnabled(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextItemView(context);
        textView.setDuplicateParentStateEnabled(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageIds(int normal, int normalColor, int pressed, int pressedColor) {
        imageView.setImageDrawable(
                QBViewResource.states(normal, normalColor, pressed, pressedColor, WidgetConstants.NONE, 255));
    }

    public void setBackgroundIds(int normal, int normalColor, int pressed, int pressedColor) {
        setBackground(QBViewResource.states(normal, normalColor, pressed, pressedColor, WidgetConstants.NONE, 255));
    }

    public void setTextColorIds(int colorId, int pressedColorId) {
        textView.setTextColorIds(colorId, pressedColorId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(float px) {
        textView.setTextSize(px);
    }

    /** Gap between the image and the text, in pixels. */
    public void setSpacing(int px) {
        ((LayoutParams) textView.getLayoutParams()).leftMargin = px;
        textView.requestLayout();
    }
}
