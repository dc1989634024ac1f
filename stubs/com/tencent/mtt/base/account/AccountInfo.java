// Stand-in for the browser's signed-in account record.
package com.tencent.mtt.base.account;

public class AccountInfo {
    public static final int TYPE_QQ = 1;
    public static final int TYPE_WX = 2;

    public int accountType;
    public String nickName = "";
    public String qqOrWxId = "";
    public String qqOrWxToken = "";
    public String qbId = "";
    public String unionid = "";
    public String skey = "";

    public String getQQorWxId() {
        return qqOrWxId;
    }

    public String getQQorWxToken() {
        return qqOrWxToken;
    }

    @Override
    public String toString() {
        return "AccountInfo{type=" + accountType + ", id=" + qqOrWxId + ", qbId=" + qbId + ", name=" + nickName + "}";
    }
}
