// Stand-in for the browser's file chooser: keeps the last result handed back to it.
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.Intent;

public class FileChooserHelper {
    private static final FileChooserHelper INSTANCE = new FileChooserHelper();
    public int lastRequestCode;
    public int lastResultCode;
    public Intent lastData;

    public static FileChooserHelper getInstance() {
        return INSTANCE;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastData = data;
    }
}
