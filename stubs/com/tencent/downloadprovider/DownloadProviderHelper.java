// Stand-in for the browser's download record provider: the download manager's tasks.
package com.tencent.downloadprovider;

import com.tencent.mtt.browser.download.engine.DownloadManager;
import com.tencent.mtt.browser.download.engine.DownloadTask;

public class DownloadProviderHelper {
    public static DownloadTask getDownloadTask(String url) {
        return DownloadManager.getInstance().getTask(url);
    }
}
