/*
 * Request struct naming one book by id.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getBookOpResourceReq extends JceStruct {
    public String bookId = "";
}
