// Stand-in for the browser's third-party app opener: hands the url to the app that views it.
package com.tencent.mtt.browser.thirdparty;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.AppContext;

public class ThirdPartyAppManager {
    private static final ThirdPartyAppManager INSTANCE = new ThirdPartyAppManager();

    public static ThirdPartyAppManager getInstance() {
        return INSTANCE;
    }

    public boolean openUrl(String referer, String url, int from) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getInstance().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
