// Stand-in for the browser's second context holder: the same application context as AppContext.
package com.tencent.mtt;

import android.content.Context;

public class ContextHolder {
    public static Context getAppContext() {
        return AppContext.getInstance();
    }
}
