// Stand-in for the browser's user-database entity of a book source.
package com.tencent.mtt.browser.db.user;

public class SourceRecord implements java.io.Serializable {
    public int id;
    public String bookId;
    public int sourceId;
    public String sourceName;
    public String sourceUrl;
    public int chapterCount;
    public long updateTime;
}
