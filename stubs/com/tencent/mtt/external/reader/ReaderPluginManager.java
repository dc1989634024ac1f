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

    /** Fails when the plug-in's directory can't be made. */
    public void installPluginIfNeeded() {
        File dir = pluginDir();
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("cannot install the reader plug-in in " + dir);
        }
    }

    public String getPluginPath() {
        return pluginDir().getAbsolutePath();
    }
}
