// Replacement for the archiver plug-in's archive object: a zip file, or one entry in it, on java.util.zip.
package com.tencent.mtt.external.archiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchiver implements IMttArchiver {
    public static final int OPEN_OK = 8;
    public static final int OPEN_FAILED = 1;
    public static final int EXTRACT_FAILED = -1;

    private final File file;
    /**
     * Null for the whole archive.
     */
    private final ZipEntry entry;
    private ZipFile zip;

    ZipArchiver(File file, ZipEntry entry) {
        this.file = file;
        this.entry = entry;
    }

    public int openFile() {
        try {
            if (zip == null) zip = new ZipFile(file);
            return OPEN_OK;
        } catch (IOException e) {
            return OPEN_FAILED;
        }
    }

    public void closeFile() {
        try {
            if (zip != null) zip.close();
        } catch (IOException ignored) {
        }
        zip = null;
    }

    public List<IMttArchiver> childrens() {
        List<IMttArchiver> children = new ArrayList<IMttArchiver>();
        if (entry == null && openFile() == OPEN_OK) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                children.add(new ZipArchiver(file, entries.nextElement()));
            }
        }
        return children;
    }

    public String getPath() {
        return entry == null ? file.getAbsolutePath() : file.getAbsolutePath() + ":" + entry.getName();
    }

    public String getLongName() {
        return entry == null ? file.getName() : entry.getName();
    }

    public String getShortName() {
        if (entry == null) return file.getName();
        String name = entry.getName();
        if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return entry != null && entry.isDirectory();
    }

    /**
     * Writes the entry (or every entry of the archive) under dstDir by its long name.
     */
    public int extract(String dstDir) {
        try {
            ZipFile z = new ZipFile(file);
            try {
                if (entry != null) {
                    extractEntry(z, z.getEntry(entry.getName()), dstDir);
                } else {
                    Enumeration<? extends ZipEntry> entries = z.entries();
                    while (entries.hasMoreElements()) extractEntry(z, entries.nextElement(), dstDir);
                }
            } finally {
                z.close();
            }
            return 0;
        } catch (IOException e) {
            return EXTRACT_FAILED;
        }
    }

    private static void extractEntry(ZipFile z, ZipEntry e, String dstDir) throws IOException {
        File dst = new File(dstDir, e.getName());
        if (e.isDirectory()) {
            dst.mkdirs();
            return;
        }
        dst.getParentFile().mkdirs();
        InputStream in = z.getInputStream(e);
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    public long getTimer() {
        return entry == null ? file.lastModified() : entry.getTime();
    }

    public long size() {
        return entry == null ? file.length() : entry.getSize();
    }
}
