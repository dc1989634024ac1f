// Stand-in for the UI framework's scaling ImageView.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.ImageView;

public class QBScaleImageView extends ImageView {
    public QBScaleImageView(Context context) {
        super(context);
    }
}
