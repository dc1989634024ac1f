/*
 * One reading action: its type, time, serial id, book id and duration.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class UserReadActionRecord extends JceStruct {
    public int actionType;
    public long readTime;
    public int serialId;
    public String bookId = "";
    public long duration;
}
