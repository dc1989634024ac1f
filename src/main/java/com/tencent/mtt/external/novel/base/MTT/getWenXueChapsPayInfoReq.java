/*
 * Asks for the pay info of count chapters of a book from startId on, with a pay-user flag and a cp
 * id.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getWenXueChapsPayInfoReq extends JceStruct {
    public String bookId = "";
    public boolean payUser;
    public int startId;
    public int count;
    public int cpId;
}
