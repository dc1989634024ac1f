/*
 * Copies one TXT novel into the novel TXT cache when the cache is missing or older than its
 * source, recording each step in NovelImportStat under the task's source and bookId. The path may
 * name an entry inside an archive as "archive:entry"; in that case the entry's time comes from the
 * archive listing, and the entry is extracted to a cache directory before copying. doRun marks the
 * task running, calls updateCache, marks it finished and notifies observers. Except for the
 * "chpdiv" source, it then closes the stat record with the "succ" or "err" result.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.base.utils.TimeFormatter;
import com.tencent.mtt.external.archiver.ArchiverFactory;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelImportStat;
import com.tencent.mtt.external.novel.base.util.TxtFileInspector;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class TxtCacheUpdateTask  extends Task {
    private NovelContext host;
  	final String filePath;
  	final String bookId;
  	/**
  	 * 0 means not yet known; getSourceTime recomputes it on every call while it stays 0.
  	 */
  	long sourceTime = 0;
  	String source = null;
  	final File cacheFile;
  	final String archiveName;
  	
  	public TxtCacheUpdateTask(String fullPath, String source, NovelContext host) {
  	    filePath = fullPath;
	    this.host = host;
        // bookId is built from the whole path and its colon-split parts, with the file type taken
        // from the first part, and it selects the cache file.
        String[] fileName = fullPath.split("\\:");
        bookId = NovelFileUtils.buildFileName(fullPath, fileName, NovelFileUtils.getFileType(fileName[0]));	
        cacheFile = this.host.getTxtCacheManager().getCacheFile(
				bookId);
        this.source = source;
        // For example, "/sdcard/a.zip:b.txt" gives archiveName "/sdcard/a.zip", while a path
        // without a colon gives -1 and a colon at index 0 gives 0, and both leave archiveName
        // null.
        int colonPos = fullPath.indexOf(':');
        if (colonPos > 0 && colonPos < fullPath.length()) {
            archiveName = fullPath.substring(0, colonPos);
        } else {
            archiveName = null;
        }
  	    LogUtils.t("NovelTaskFileCacheUpdate", "已创建txt小说备份/更新任务 bookid=" + bookId + " fullPath=" + fullPath);
  	}
  	
  	/**
  	 * Returns "err" when the source is missing, the cache file is unknown or extraction fails;
  	 * otherwise returns "succ" when the cache is current or exists after copying.
  	 */
  	private String updateCache() {
        boolean bCopyOk = false;
        NovelImportStat.updateField(source, bookId, "txt_free_space", "" + host.getTxtCacheManager().getFreeSpace());
        long[] fileSize = {0};
        if (TxtFileInspector.checkFileExists(filePath, fileSize)) {
            NovelImportStat.appendField(source, bookId, "txt_steps", "4");
            NovelImportStat.updateField(source, bookId, "txt_file_size", "" + fileSize[0]);
            String srcFile = null;
            if (cacheFile == null) {
                NovelImportStat.appendField(source, bookId, "txt_steps", "27");
                LogUtils.t("NovelTaskFileCacheUpdate", "mCacheFile==null，无法更新缓存");
                return "err";
            }
            
            //如果缓存文件已经存在，并且不早于源文件，则认为文件无需更新
            long cacheTime = getCacheTime();
            long srcTime = getSourceTime();
            // Because getSourceTime gives 1 for files under the app data dir, any existing cache
            // passes here, so those files are copied only once. An archive entry whose time was
            // never found gives 0, so it passes as well.
            if (cacheTime != 0 && cacheTime >= srcTime) {
                NovelImportStat.appendField(source, bookId, "txt_steps", "3");
                LogUtils.t("NovelTaskFileCacheUpdate", "txt小说无需备份/更新，任务结束 fullPath=" + filePath);
                return "succ";
            }
            LogUtils.t("NovelTaskFileCacheUpdate", "发现txt小说有更新 cache=" + TimeFormatter.format(cacheTime) + " src="
                    + TimeFormatter.format(srcTime));
            srcFile = filePath;
            // For archive entries, the extracted file is copied instead of the original path.
            if (archiveName != null) {
                srcFile = extractArchive();
                if (TextUtils.isEmpty(srcFile)) {
                    LogUtils.t("NovelTaskFileCacheUpdate", "解压文件出差错了 fullPath=" + filePath);
                    NovelImportStat.appendField(source, bookId, "txt_steps", "9");
                    return "err";
                }
            }
            bCopyOk = FileUtils.copyFile(srcFile, cacheFile.getAbsolutePath());
            bCopyOk = bCopyOk && cacheFile.exists();
            NovelImportStat.appendField(source, bookId, "txt_steps", bCopyOk ? "36" : "37");
            LogUtils.t("NovelTaskFileCacheUpdate", (bCopyOk ? "已" : "未") + "成功备份/更新txt小说  bookid=" + bookId + " srcFile=" + srcFile
                    + " dstFile=" + cacheFile.getAbsolutePath());

            // The result depends only on whether the cache file exists afterwards, so an older
            // cache left in place after a failed copy still returns "succ" while step 37 is
            // recorded.
            return cacheFile.exists() ? "succ" : "err";
        } else {
            NovelImportStat.appendField(source, bookId, "txt_steps", "22");
            LogUtils.t("NovelTaskFileCacheUpdate", "原始TXT文件不存在，无法更新缓存");
            return "err";
        }
    }
 	
  	public long getSourceTime() {
        if (sourceTime == 0) {
            //如果通过zip，则进行压缩包查找更新时间
            if (!TextUtils.isEmpty(archiveName)) {
                // The archive is opened by its own path, but its children are matched against the
                // full path including the entry; the loop stops at the first match.
                IMttArchiver archiver = ArchiverFactory.createArchiver(AppContext.getInstance(), archiveName);
                if (archiver != null) {
                    int ret = archiver.openFile();
                    // Children are searched only when openFile returns 8; any other result leaves
                    // sourceTime at 0.
                    if (ret == 8) {
                        Iterator<IMttArchiver> itArchive = archiver.childrens().iterator();
                        while (itArchive.hasNext()) {
                            IMttArchiver child = itArchive.next();
                            if (StringUtils.isStringEqual(child.getPath(), filePath)) {
                                sourceTime = child.getTimer();
                                break;
                            }
                        }
                    }
                }
            } else if (filePath.startsWith(StorageUtils.getAppDataDir().getAbsolutePath())) {
                // Files inside the app data dir get the fixed time 1 instead of their modification
                // time.
                sourceTime = 1;
            } else {
                File file = new File(filePath);
                if (file.exists()) {
                    sourceTime = file.lastModified();
                }
            }
        }
        return sourceTime;
    }
    
    /**
     * 0 means there is no cache file, which makes updateCache copy whatever the source time.
     */
    public long getCacheTime() {
        if (cacheFile != null && cacheFile.exists()) {
            return cacheFile.lastModified();
        }
        return 0;
    }
    
    String extractArchive() {
        String retFileName = null;
        try {
            NovelImportStat.appendField(source, bookId, "txt_steps", "5");
            // Extraction goes to a cache subdirectory named after the hashed archive path, so all
            // entries of one archive share it.
            String dirPath = NovelFileUtils.hashFileName(archiveName) + ".arv";
            File fileDir = FileUtils.createDir(host.storage.getCacheDir(), dirPath);
            if (fileDir == null) {
                NovelImportStat.appendField(source, bookId, "txt_steps", "28");
                LogUtils.t("NovelTaskFileCacheUpdate", "访问缓存/解压目录异常 bookid=" + bookId + ", fullPath=" + filePath);
                return retFileName;
            }
            IMttArchiver archiver = ArchiverFactory.createArchiver(AppContext.getInstance(), filePath);
            if (archiver != null) {
                LogUtils.t("NovelTaskFileCacheUpdate", "开始解压txt文件 " + archiver.getLongName());
                NovelImportStat.appendField(source, bookId, "txt_steps", "29");
                // The extract return code is only recorded; success is judged by whether a file
                // with the archiver's long name now exists in that directory.
                int ret = archiver.extract(fileDir.getAbsolutePath());
                NovelImportStat.updateField(source, bookId, "txt_extract_code", ret + "");
                LogUtils.t("NovelTaskFileCacheUpdate", "解压文件的结果=" + ret + ", fullPath=" + filePath);
                File path = new File(fileDir, archiver.getLongName());
                if (path != null && path.exists()) {
                    retFileName = path.getAbsolutePath();
                    LogUtils.t("NovelTaskFileCacheUpdate", "解压txt文件成功 path=" + retFileName);
                    NovelImportStat.appendField(source, bookId, "txt_steps", "6");
                    return retFileName;
                }
                NovelImportStat.appendField(source, bookId, "txt_steps", "7");
            }
        } catch (IOException e) {
            NovelImportStat.appendField(source, bookId, "txt_steps", "30");
        } catch (NullPointerException e) {
            NovelImportStat.appendField(source, bookId, "txt_steps", "31");
        }
        LogUtils.t("NovelTaskFileCacheUpdate", "解压txt文件失败 " + filePath);
        NovelImportStat.appendField(source, bookId, "txt_steps", "8");
        return retFileName;
    }


	@Override
	public void cancel() {
		
	}

    public void doRun() {
        // 任务正在执行
        mStatus = 2;
        // startRecord runs for every source, but finishRecord below is skipped for "chpdiv".
        NovelImportStat.startRecord(source, bookId);

        String ret = updateCache();

        // 任务执行完毕
        mStatus = 3;
        fireObserverEvent();
        if (!"chpdiv".equals(source)) {
            NovelImportStat.finishRecord(source, bookId, ret);

        }
    }

}
