// Stand-in for the browser's application-context holder: hands out the Context set by whoever starts the module.
package com.tencent.mtt;

import android.content.Context;

public class AppContext {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getInstance() {
        return sContext;
    }
}
