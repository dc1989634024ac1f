// Stand-in for the reader plug-in's library manager: the libraries live in a directory under the app's files dir.
package com.tencent.mtt.external.reader;

import com.tencent.mtt.AppContext;

import java.io.File;

public class ReaderLibManager {
    private static final ReaderLibManager INSTANCE = new ReaderLibManager();

    public static ReaderLibManager getInstance() {
        return INSTANCE;
    }

    private File libDir() {
        return new File(AppContext.getInstance().getFilesDir(), "reader_libs");
    }

    public void prepareLibs() {
        libDir().mkdirs();
    }

    public String getLibPath() {
        return libDir().getAbsolutePath();
    }
}
