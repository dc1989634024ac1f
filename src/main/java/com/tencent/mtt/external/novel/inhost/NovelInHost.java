/*
 * An eagerly created singleton that hands the module its access point and locates per-plug-in
 * directories under the app's files dir.
 */
package com.tencent.mtt.external.novel.inhost;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.external.novel.base.outhost.NovelAccessPointImpl;

import java.io.File;

/**
 * What the novel module reaches in its host: plug-in directories and the module's access point.
 */
public class NovelInHost {
    private static final NovelInHost instance = new NovelInHost();

    public static NovelInHost getInstance() {
        return instance;
    }

    public INovelAccessPoint getHostService() {
        return NovelAccessPointImpl.getInstance();
    }

    /**
     * The plug-in's directory under the app's files dir, created when create is true; null when it
     * cannot be created.
     */
    public static File getPluginDir(String pkgName, boolean create) {
        // The path is plugins/pkgName inside getFilesDir(). With create false it is returned
        // whether or not it exists.
        File dir = new File(new File(AppContext.getInstance().getFilesDir(), "plugins"), pkgName);
        // An existing directory skips mkdirs. A failed mkdirs, for example when a plain file holds
        // the name, yields null.
        if (create && !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
