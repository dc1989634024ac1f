// Stand-in for the UI framework's skinnable plain View.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

public class QBSkinView extends View implements SkinSwitchable {
    public QBSkinView(Context context) {
        super(context);
    }

    public void setBackgroundIds(int drawableId, int colorId) {
        setBackground(QBViewResource.drawable(drawableId, colorId));
    }

    @Override
    public void switchSkin() {
        invalidate();
    }
}
