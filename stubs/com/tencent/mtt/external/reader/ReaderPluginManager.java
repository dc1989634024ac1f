// Stand-in for the reader plug-in installer: the plug-in lives in a directory under the app's files dir.
package com.tencent.mtt.external.reader;

import com.tencent.mtt.AppContext;

import java.io.File;

public class ReaderPluginManager {
    private static final ReaderPluginManager INSTANCE = new ReaderPluginManager();

    public static ReaderPluginManager getInstance() {
        return INSTANCE;
    }

    private File pluginDir() {
        return new File(AppContext.getInstance().getFilesDir(), "reader_plugin");
    }

    public void installPluginIfNeeded() {
        pluginDir().mkdirs();
    }

    public String getPluginPath() {
        return pluginDir().getAbsolutePath();
    }
}
