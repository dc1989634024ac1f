// Stand-in for the browser's plug-in manager: keeps install info and installed flags in memory.
package com.tencent.mtt.browser.plugin;

import java.util.HashMap;

public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();
    public final HashMap<String, Object[]> installInfo = new HashMap<String, Object[]>();
    public final HashMap<String, Boolean> installed = new HashMap<String, Boolean>();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setPluginInstallInfo(String dir, String pkgName, int version) {
        installInfo.put(pkgName, new Object[]{dir, version});
    }

    public synchronized void setPluginInstalled(String pkgName, boolean isInstalled) {
        installed.put(pkgName, isInstalled);
    }
}
