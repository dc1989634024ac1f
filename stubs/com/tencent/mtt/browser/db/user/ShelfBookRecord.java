// Stand-in for the browser's user-database entity of a shelf book.
package com.tencent.mtt.browser.db.user;

public class ShelfBookRecord implements java.io.Serializable {
    public int id;
    public String bookId;
    public String bookName;
    public int groupId;
    public int sortIndex;
    public long updateTime;
}
