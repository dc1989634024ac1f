/*
 * Maps book file paths to a type code from their extension, to stored file names made of a type
 * prefix plus a 10-digit hex hash of the path, and from such a name's prefix back to a code.
 * createBookInfo ties these together: it splits a path such as an archive and its inner entry on
 * colons, takes the type from the first part, builds the stored name, and strips book extensions
 * from the last part to get a title.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.io.File;

public class NovelFileUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TXT = 1;
    public static final int TYPE_ARCHIVE = 2;
    public static final int TYPE_PDF = 3;
    public static final int TYPE_EPUB = 4;

    /**
     * Masking with 0xFFFFFFFFL reads the 32-bit hash as unsigned, so the hex text is never
     * negative; 8 hex digits cover it, so %010x always adds two leading zeros, for example a hash
     * of -1 gives 00ffffffff.
     */
    public static String hashFileName(String filePath) {
        long hashcode = filePath.hashCode() & 0xFFFFFFFFL;
        return String.format("%010x", hashcode);
    }

    public static String buildFileName(String filePath, String[] params, int type) {
        String fileName = null;
        String hash = hashFileName(filePath);
        switch (type) {
            case TYPE_TXT:
                fileName = "TXT" + hash;
                break;
            case TYPE_ARCHIVE:
                // For an archive, params[1] names the entry inside it: book.zip:a.epub gives EPUB
                // plus the hash, while a bare book.zip or an inner .txt stays ARV.
                if (params.length < 2) {
                    fileName = "ARV" + hash;
                } else {
                    int subType = getFileType(params[1]);
                    if (subType == TYPE_PDF)
                        fileName = "PDF" + hash;
                    else if (subType == TYPE_EPUB)
                        fileName = "EPUB" + hash;
                    else
                        fileName = "ARV" + hash;
                }
                break;
            case TYPE_PDF:
                fileName = "PDF" + hash;
                break;
            case TYPE_EPUB:
                fileName = "EPUB" + hash;
                break;
        }
        // Stays null for a type not handled above, such as TYPE_NONE.
        return fileName;
    }

    public static boolean isDirectType(int type) {
        return type == TYPE_TXT || type == TYPE_PDF || type == TYPE_EPUB;
    }

    public static boolean isValidArchive(IMttArchiver arc) {
        return isAcceptableFile(arc.getShortName(), arc.size());
    }

    /**
     * Accepts a positive size when StringUtils.haveChineseChar accepts the name or the size
     * exceeds 5120 bytes; a 4000-byte file with a plain ASCII name is rejected.
     */
    public static boolean isAcceptableFile(String fileName, long fileSize) {
        if (fileSize <= 0) return false;
        return StringUtils.haveChineseChar(fileName) || fileSize > 5 * 1024;
    }

    /**
     * Matches the extension in any case, so NOTE.TXT gives TYPE_TXT; a null, empty or unknown
     * extension gives TYPE_NONE.
     */
    public static int getFileType(String filePath) {
        int type = TYPE_NONE;
        if (!TextUtils.isEmpty(filePath)) {
            String lower = filePath.toLowerCase();
            if (lower.endsWith(".txt"))
                type = TYPE_TXT;
            else if (lower.endsWith(".pdf"))
                type = TYPE_PDF;
            else if (lower.endsWith(".epub"))
                type = TYPE_EPUB;
            else if (lower.endsWith(".rar") || lower.endsWith(".zip"))
                type = TYPE_ARCHIVE;
        }
        return type;
    }

    public static boolean isEpubOrTxt(int type) {
        return type == TYPE_TXT || type == TYPE_EPUB;
    }

    // Prefix codes differ from file types: 1 = text/archive, 2 = PDF, 3 = EPUB
    public static int getTypeFromPrefix(String path) {
        int type = TYPE_NONE;
        if (!TextUtils.isEmpty(path)) {
            // No name can start with two of these prefixes, so a later check never overrides an
            // earlier hit; a name starting with EPUB returns 3, the code isEpubName tests for.
            if (path.startsWith("TXT") || path.startsWith("ARV"))
                type = TYPE_TXT;
            if (path.startsWith("PDF"))
                type = TYPE_ARCHIVE;
            if (path.startsWith("EPUB"))
                type = TYPE_PDF;
        }
        return type;
    }

    public static boolean isEpubName(String path) {
        return getTypeFromPrefix(path) == TYPE_PDF;
    }

    public static boolean isPdfName(String path) {
        return getTypeFromPrefix(path) == TYPE_ARCHIVE;
    }

    public static boolean isPdfOrEpubName(String path) {
        int type = getTypeFromPrefix(path);
        return type == TYPE_PDF || type == TYPE_ARCHIVE;
    }

    public static NovelBookInfo createBookInfo(String fullPath) {
        String params[] = fullPath.split(":");
        NovelBookInfo info = new NovelBookInfo();
        info.fileName = buildFileName(fullPath, fullPath.split("\\:"), getFileType(params[0]));
        // Strips any run of trailing .txt, .pdf or .epub in any case, and bare trailing dots too,
        // so a.TXT.epub becomes a.
        info.bookName = new File(params[params.length - 1]).getName().replaceAll("(\\.(((T|t)(X|x)(T|t))|((P|p)(D|d)(F|f))|((E|e)(P|p)(U|u)(B|b)))?)+$", "");
        info.bookType = 1;
        info.fileSize = 0;
        info.filePath = fullPath;
        info.sourceType = 0;
        return info;
    }
}
