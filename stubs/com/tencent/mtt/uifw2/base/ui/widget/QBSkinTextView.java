// Stand-in for the UI framework's skinnable text view.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class QBSkinTextView extends TextView {
    public QBSkinTextView(Context context) {
        super(context);
    }

    public void setTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** A colour or colour-selector resource. */
    public void setTextColorRes(int colorId) {
        setTextColor(getResources().getColorStateList(colorId, null));
    }

    /** The day look serves for every skin. */
    public void setBackgroundRes(int drawableId, int skinId) {
        setBackgroundResource(drawableId);
    }
}
