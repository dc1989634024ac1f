// Stand-in for the browser's settings row, styled by a StyleConfig.
package com.tencent.mtt.browser.setting.item;

import android.content.Context;

import com.tencent.mtt.browser.setting.style.StyleConfig;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class SettingItem extends QBLinearLayout {
    protected StyleConfig themeRes;
    protected boolean collapsed;

    public SettingItem(Context context, int type, StyleConfig themeRes, boolean collapsed) {
        super(context);
        this.themeRes = themeRes;
        this.collapsed = collapsed;
        setMinimumHeight((int) themeRes.lineHeight);
        setPadding(themeRes.marginSize, 0, themeRes.marginSize, 0);
    }
}
