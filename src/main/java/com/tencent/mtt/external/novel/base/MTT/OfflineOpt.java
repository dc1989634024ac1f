/*
 * One offline operation, made of a book id, a serial id and an operation type code.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class OfflineOpt extends JceStruct {
    public String bookId = "";
    public int serialId;
    public int optType;
}
