// Stand-in for the browser's user-database entity of a chapter (novel chapters extend it).
package com.tencent.mtt.browser.db.user;

public class ChapterRecord implements java.io.Serializable {
    public int id;
    public String bookId;
    public int chapterId;
    public String chapterName;
    public String chapterUrl;
    public int serialId;
}
