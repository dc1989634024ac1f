// Stand-in for the browser's activity base class: a plain Activity that records the application context and reports its lifecycle to FunctionWindowManager.
package com.tencent.mtt;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

public class QbActivityBase extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContext.setContext(this);
        super.onCreate(savedInstanceState);
        FunctionWindowManager.getInstance().onActivityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FunctionWindowManager.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FunctionWindowManager.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FunctionWindowManager.getInstance().onActivityDestroyed(this);
    }
}
