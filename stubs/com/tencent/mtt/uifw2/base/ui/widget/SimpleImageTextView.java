// Stand-in for the UI framework's lightweight text view, used here to measure text.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class SimpleImageTextView extends TextView {
    public SimpleImageTextView(Context context) {
        super(context);
        // It measures text outside any parent, so it keeps its own wrap-content params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTextSizePx(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextContent(String text) {
        setText(text);
    }

    public void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    public void setTextLineSpacing(float add, float mult) {
        setLineSpacing(add, mult);
    }
}
