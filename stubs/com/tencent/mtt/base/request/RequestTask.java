// Stand-in for the browser's HTTP request task: no network; file:// urls and local paths are read for real, other urls fail.
package com.tencent.mtt.base.request;

import android.net.Uri;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class RequestTask extends Task {
    public static class MttRequest {
        public final HashMap<String, String> headers = new HashMap<String, String>();

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }
    }

    public Object extra;
    private final MttRequest mttRequest = new MttRequest();
    private byte[] responseData;

    public RequestTask(String url, TaskObserver observer) {
        mTaskUrl = url;
        if (observer != null) {
            addObserver(observer);
        }
    }

    /**
     * The local file a file:// url or a plain path names; null for any other url.
     */
    public static File localFile(String url) {
        if (url == null) return null;
        if (url.startsWith("file://")) return new File(Uri.parse(url).getPath());
        if (url.startsWith("/")) return new File(url);
        return null;
    }

    public MttRequest getMttRequest() {
        return mttRequest;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    @Override
    public void doRun() {
        mStatus = STATUS_STARTED;
        fireObserverEvent();
        File file = localFile(mTaskUrl);
        try {
            if (file == null) throw new IOException("no network: " + mTaskUrl);
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
                responseData = data;
            } finally {
                in.close();
            }
            mStatus = mCanceled ? STATUS_FAILED : STATUS_COMPLETED;
        } catch (IOException e) {
            mStatus = STATUS_FAILED;
        }
        fireObserverEvent();
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }
}
