/*
 * Request naming a book id together with its cp id.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getCpBookPayInfoReq extends JceStruct {
    public String bookId = "";
    public int cpId;
}
