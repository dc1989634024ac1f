/*
 * Apart from the command, it carries the UserID token struct, an app type, a cp id and a client
 * info string.
 */
package com.tencent.mtt.external.novel.base.MTT;

/** One server command: the command id and the encoded request struct in data. */
public class NovelCmdReq extends JceStruct {
    public UserID userId;
    public int appType;
    public int cpId;
    public int cmdId;
    public byte[] data;
    public String clientInfo = "";
}
