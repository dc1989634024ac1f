// Stand-in for the browser's storage locations: the app's data directory and the external storage directory.
package com.tencent.mtt.base.utils;

import android.os.Environment;

import com.tencent.mtt.AppContext;

import java.io.File;

public class StorageUtils {
    public static File getAppDataDir() {
        return new File(AppContext.getInstance().getApplicationInfo().dataDir);
    }

    public static File getSdcardDir() {
        return Environment.getExternalStorageDirectory();
    }
}
