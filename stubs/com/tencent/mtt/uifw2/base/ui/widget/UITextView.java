// Stand-in for the UI framework's basic text view.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class UITextView extends TextView {
    public UITextView(Context context) {
        super(context);
    }

    public void setTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
