/*
 * The status is a Status struct that holds a numeric code and a message.
 */
package com.tencent.mtt.external.novel.base.MTT;

/** The server's answer to a NovelCmdReq: the command id, its status and the encoded reply struct in data. */
public class NovelCmdRsp extends JceStruct {
    public int cmd;
    public Status status;
    public byte[] data;
}
