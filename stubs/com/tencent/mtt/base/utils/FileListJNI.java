// Stand-in for the browser's native directory lister: java.io.File.listFiles.
package com.tencent.mtt.base.utils;

import java.io.File;
import java.io.FilenameFilter;

public class FileListJNI {
    public static File[] fileList(String dir, FilenameFilter filter) {
        return new File(dir).listFiles(filter);
    }
}
