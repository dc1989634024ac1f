/*
 * Checks whether a text book's backing file exists and reports its size through a one-element
 * array.
 */
package com.tencent.mtt.external.novel.base.util;

import java.io.File;

/**
 * Looks at a text book's source file.
 */
public class TxtFileInspector {
    /**
     * For an "archive:entry" path the archive file is checked. When the file exists its size goes
     * to outSize[0].
     */
    public static boolean checkFileExists(String path, long[] outSize) {
        // Only a colon after position 0 splits the path, so a path starting with ':' is used
        // whole. On false, outSize is left untouched.
        int cPos = path.indexOf(':');
        File file = new File(cPos > 0 ? path.substring(0, cPos) : path);
        if (!file.isFile()) {
            return false;
        }
        outSize[0] = file.length();
        return true;
    }
}
