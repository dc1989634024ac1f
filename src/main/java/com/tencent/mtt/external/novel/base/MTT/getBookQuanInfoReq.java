/*
 * Request struct carrying one book id, empty by default.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getBookQuanInfoReq extends JceStruct {
    public String bookId = "";
}
