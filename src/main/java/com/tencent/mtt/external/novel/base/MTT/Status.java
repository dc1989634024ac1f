/*
 * Result code and its message, as carried in NovelCmdRsp.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class Status extends JceStruct {
    public int code;
    public String msg = "";
}
