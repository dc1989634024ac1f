// Stand-in for the browser's file helpers: real file operations on java.io.
package com.tencent.common.utils;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class FileUtils {
    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    public static File createDir(File parent, String name) throws IOException {
        File dir = new File(parent, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    public static void delete(File file) throws IOException {
        if (file == null || !file.exists()) return;
        if (file.isDirectory()) cleanDirectory(file);
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public static void deleteQuietly(File file) {
        try {
            delete(file);
        } catch (IOException ignored) {
        }
    }

    public static void cleanDirectory(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            delete(f);
        }
    }

    public static long getSdcardFreeSpace(String path) {
        try {
            StatFs fs = new StatFs(path);
            return fs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return new File(path).getUsableSpace();
        }
    }

    /**
     * The returned buffer holds the file's bytes with its position at the end of the data; null
     * when the file cannot be read.
     */
    public static ByteBuffer read(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteBuffer buffer = ByteBuffer.allocate((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while (buffer.hasRemaining() && (n = in.read(buf, 0, Math.min(buf.length, buffer.remaining()))) > 0) {
                buffer.put(buf, 0, n);
            }
            return buffer;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public void releaseByteBuffer(ByteBuffer buffer) {
        buffer.clear();
    }
}
