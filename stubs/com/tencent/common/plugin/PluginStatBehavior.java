// Stand-in for the browser's plug-in statistics: keeps each plug-in's log path, final code and install dir in memory.
package com.tencent.common.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginStatBehavior {
    public static final int OP_TYPE_PLUGIN_INSTALL = 1;
    public static final int RET_SUCCESS = 0;

    public static final HashMap<String, List<Integer>> logPaths = new HashMap<String, List<Integer>>();
    public static final HashMap<String, Integer> finCodes = new HashMap<String, Integer>();
    public static final HashMap<String, String> installDirs = new HashMap<String, String>();

    private static String key(String pkgName, int opType) {
        return pkgName + "#" + opType;
    }

    public static synchronized void addLogPath(String pkgName, int opType, int code) {
        List<Integer> path = logPaths.get(key(pkgName, opType));
        if (path == null) {
            path = new ArrayList<Integer>();
            logPaths.put(key(pkgName, opType), path);
        }
        path.add(code);
    }

    public static synchronized void setFinCode(String pkgName, int opType, int code) {
        finCodes.put(key(pkgName, opType), code);
    }

    public static synchronized void setInstallDir(String pkgName, int opType, String dir) {
        installDirs.put(key(pkgName, opType), dir);
    }
}
