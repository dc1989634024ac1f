// Stand-in for the browser's user-database entity of a book download.
package com.tencent.mtt.browser.db.user;

public class DownloadRecord implements java.io.Serializable {
    public int id;
    public String bookId;
    public String bookName;
    public String url;
    public String filePath;
    public long totalSize;
    public long downloadedSize;
    public int finished;
    public int status;
    public long startTime;
    public long endTime;
    public int type;
    public String extra;
}
