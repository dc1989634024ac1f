// Stand-in for the browser's settings base class: each settings class keeps its values in its own SharedPreferences file.
package com.tencent.mtt.browser.setting.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

public class BaseSettings {
    protected SharedPreferences preferences;

    public BaseSettings() {
        preferences = AppContext.getInstance().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }
}
