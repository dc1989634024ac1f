// Stand-in for the browser's plug-in SDK registry: keeps each registered plug-in's directory, version and files in memory.
package com.tencent.mtt.browser.plugin.sdk;

import java.io.File;
import java.util.HashMap;

public class PluginSdkManager {
    private static final PluginSdkManager INSTANCE = new PluginSdkManager();
    public final HashMap<String, Object[]> plugins = new HashMap<String, Object[]>();

    public static PluginSdkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerPlugin(File dir, int version, String pkgName, File[] files) {
        plugins.put(pkgName, new Object[]{dir, version, files});
    }
}
