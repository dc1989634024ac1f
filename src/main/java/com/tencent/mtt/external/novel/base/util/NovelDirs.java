/*
 * Resolves the novel reader's private storage directory from the application context, returning an
 * absolute path with a trailing slash so file names can be appended directly.
 */
package com.tencent.mtt.external.novel.base.util;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

/**
 * Directories of the novel module.
 */
public class NovelDirs {
    /**
     * The reader plug-in's private data directory, created on first use, ending with "/" like the
     * library path it is handed with.
     */
    public static String getReaderDataDir() {
        return ContextHolder.getAppContext().getDir("novel_reader", Context.MODE_PRIVATE).getAbsolutePath() + "/";
    }
}
