// Replacement for the archiver plug-in's factory: zip archives on java.util.zip; other formats get no archiver.
package com.tencent.mtt.external.archiver;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiverFactory {
    /**
     * path is an archive ("/sdcard/a.zip") or one entry in it ("/sdcard/a.zip:dir/b.txt"). Null
     * when the archive is not a zip file or the entry does not exist.
     */
    public static IMttArchiver createArchiver(Context context, String path) {
        int colon = path.indexOf(':');
        File file = new File(colon > 0 ? path.substring(0, colon) : path);
        if (!isZip(file)) {
            return null;
        }
        if (colon <= 0) {
            return new ZipArchiver(file, null);
        }
        try {
            ZipFile zip = new ZipFile(file);
            try {
                ZipEntry entry = zip.getEntry(path.substring(colon + 1));
                return entry == null ? null : new ZipArchiver(file, entry);
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    static boolean isZip(File file) {
        byte[] magic = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return in.read(magic) == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
