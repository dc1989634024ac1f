/*
 * Content reply: a return code, the book id, the chapter contents and a list of error codes.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class OptContentRsp extends JceStruct {
    public int retCode;
    public String bookId = "";
    public ArrayList<BookSerialContent> contents;
    public ArrayList<Integer> errorCodes;
}
