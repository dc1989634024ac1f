/*
 * One shelf entry: a cp id, the book's detail and the user's read record.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class UserBookInfo extends JceStruct {
    public int cpId;
    public BookDetail bookDetail;
    public ReadRecord readRecord;
}
