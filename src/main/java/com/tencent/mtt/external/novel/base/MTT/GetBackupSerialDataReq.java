/*
 * Request naming a book, a serial id and an anchor position within it.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetBackupSerialDataReq extends JceStruct {
    public String bookId = "";
    public int serialId;
    public Anchor anchor;
}
