/*
 * Request struct naming a book by its id string.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getEpubBookInfoReq extends JceStruct {
    public String bookId = "";
}
