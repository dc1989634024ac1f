/*
 * Content request for one book, with an operation type, the chapter keys to act on, an auto-pay
 * flag and an offline code. The full constructor stores the caller's key list itself, not a copy,
 * so later changes to that list show in the request.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class OptContentReq extends JceStruct {
    public String bookId = "";
    public int optType;
    public ArrayList<BookSerialContentKey> keys;
    public boolean payAuto;
    public int offline;

    public OptContentReq() {
    }

    public OptContentReq(String bookId, int optType, ArrayList<BookSerialContentKey> keys, boolean payAuto, int offline) {
        this.bookId = bookId;
        this.optType = optType;
        this.keys = keys;
        this.payAuto = payAuto;
        this.offline = offline;
    }
}
