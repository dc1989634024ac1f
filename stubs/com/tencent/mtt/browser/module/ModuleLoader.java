// Stand-in for the browser's plug-in class loader: the plug-in classes are on the class path, so the named class is loaded directly.
package com.tencent.mtt.browser.module;

public class ModuleLoader {
    final String libPath;
    final String jarName;
    final String className;
    final String soName;
    final String version;
    boolean checkVersion = true;
    boolean checkLibFile = true;
    String soPath;

    public ModuleLoader(String libPath, String jarName, String className, String soName, String version) {
        this.libPath = libPath;
        this.jarName = jarName;
        this.className = className;
        this.soName = soName;
        this.version = version;
    }

    public void setCheckVersionEnable(boolean enable) {
        checkVersion = enable;
    }

    public void setCheckLibFileable(boolean enable) {
        checkLibFile = enable;
    }

    public void setSoPath(String path) {
        soPath = path;
    }

    /**
     * A new instance of the named class, or null when it cannot be loaded.
     */
    public Object createInstance() {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
