// Stand-in for the browser's system-broadcast observer interface.
package com.tencent.mtt.browser.engine;

import android.content.Intent;

public interface BroadcastObserver {
    void onBroadcastReceiver(Intent intent);
}
