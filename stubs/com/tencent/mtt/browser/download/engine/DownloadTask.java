// Stand-in for the browser's download task: no network; file:// urls and local paths are copied for real, other urls fail.
package com.tencent.mtt.browser.download.engine;

import com.tencent.mtt.base.request.RequestTask;
import com.tencent.mtt.base.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadTask extends Task {
    private final int taskId;
    private final String fileName;
    private String fileFolderPath;
    private volatile long downloadedSize;
    private volatile long totalSize;

    DownloadTask(int taskId, DownloadInfo info) {
        this.taskId = taskId;
        mTaskUrl = info.url;
        fileName = info.fileName;
        fileFolderPath = info.fileFolderPath;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * With moveFile, a file already downloaded into the old folder is moved to the new one.
     */
    public void setFileFolderPath(String path, boolean moveFile) {
        File old = new File(fileFolderPath, fileName);
        if (moveFile && old.exists()) {
            old.renameTo(new File(path, fileName));
        }
        fileFolderPath = path;
    }

    @Override
    public void doRun() {
        mCanceled = false;
        downloadedSize = 0;
        mStatus = STATUS_STARTED;
        fireObserverEvent();
        File src = RequestTask.localFile(mTaskUrl);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (src == null) throw new IOException("no network: " + mTaskUrl);
            totalSize = src.length();
            in = new FileInputStream(src);
            out = new FileOutputStream(new File(fileFolderPath, fileName));
            byte[] buf = new byte[64 * 1024];
            int n;
            while (!mCanceled && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                downloadedSize += n;
                mStatus = STATUS_PROGRESS;
                fireObserverEvent();
            }
            mStatus = mCanceled ? STATUS_FAILED : STATUS_COMPLETED;
        } catch (IOException e) {
            mStatus = STATUS_FAILED;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        fireObserverEvent();
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }
}
