// Stand-in for the browser's app launcher: starts the activity an intent: url names.
package com.tencent.mtt.browser.launch;

import android.content.Intent;

import com.tencent.mtt.AppContext;

public class AppLauncher {
    public static boolean launchByUrl(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getInstance().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
