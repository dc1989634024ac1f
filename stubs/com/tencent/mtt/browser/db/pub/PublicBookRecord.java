// Stand-in for the browser's public-database entity of a local (file) book.
package com.tencent.mtt.browser.db.pub;

public class PublicBookRecord implements java.io.Serializable {
    public int id;
    public String bookId;
    public String bookName;
    public String author;
    public String filePath;
    public long fileSize;
    public int fileType;
    public long cacheTime;
    public float progress;
}
