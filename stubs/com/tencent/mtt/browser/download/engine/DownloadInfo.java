// Stand-in for the browser's download request record.
package com.tencent.mtt.browser.download.engine;

public class DownloadInfo {
    public String url;
    public String fileName;
    public String fileFolderPath;
    public int flag;
    public boolean notifyUser = true;
}
