// Stand-in for the browser's plug-in data store: keeps each plug-in's directories in SharedPreferences.
package com.tencent.mtt.browser.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public class PluginDataStore {
    private static PluginDataStore instance;
    private final SharedPreferences preferences;

    private PluginDataStore(Context context) {
        preferences = context.getSharedPreferences("plugin_data_store", Context.MODE_PRIVATE);
    }

    public static synchronized PluginDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new PluginDataStore(context);
        }
        return instance;
    }

    public void setInstallDir(String pkgName, String dir) {
        preferences.edit().putString(pkgName + "_install_dir", dir).apply();
    }

    public void setUnzipDir(String pkgName, String dir) {
        preferences.edit().putString(pkgName + "_unzip_dir", dir).apply();
    }
}
