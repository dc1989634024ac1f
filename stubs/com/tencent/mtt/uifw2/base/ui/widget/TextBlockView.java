// Stand-in for the UI framework's block of wrapped text.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class TextBlockView extends FrameLayout {
    public TextItemView textView;

    public TextBlockView(Context context) {
        super(context);
        textView = new TextItemView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTextSize(int px) {
        textView.setTextSize(px);
    }

    public void setTextColorId(int colorId) {
        textView.setTextColorId(colorId);
    }

    public void setLineSpace(int px) {
        textView.setLineSpacing(px, 1.0f);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
