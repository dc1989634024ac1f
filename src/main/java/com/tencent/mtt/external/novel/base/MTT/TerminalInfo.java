/*
 * Describes the device and account in a token request: guid, account and login type, app id,
 * device info, qbId, a token with its token type, and a union id. The full constructor takes the
 * nine values in field order. The no-arg constructor leaves the strings empty and the numbers
 * zero.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class TerminalInfo extends JceStruct {
    public String guid = "";
    public String account = "";
    public int loginType;
    public int appId;
    public String deviceInfo = "";
    public String qbId = "";
    public String token = "";
    public String unionId = "";
    public int tokenType;

    public TerminalInfo() {
    }

    public TerminalInfo(String guid, String account, int loginType, int appId, String deviceInfo, String qbId, String token,
            String unionId, int tokenType) {
        this.guid = guid;
        this.account = account;
        this.loginType = loginType;
        this.appId = appId;
        this.deviceInfo = deviceInfo;
        this.qbId = qbId;
        this.token = token;
        this.unionId = unionId;
        this.tokenType = tokenType;
    }
}
