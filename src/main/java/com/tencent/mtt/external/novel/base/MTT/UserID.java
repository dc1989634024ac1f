/*
 * Wraps one token string; NovelCmdReq and TerminalGetTokenRsp both carry it.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class UserID extends JceStruct {
    public String token = "";

    public UserID() {
    }

    public UserID(String token) {
        this.token = token;
    }
}
