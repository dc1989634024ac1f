/*
 * Request struct carrying one book id string.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getDownloadInfoReq extends JceStruct {
    public String bookId = "";
}
