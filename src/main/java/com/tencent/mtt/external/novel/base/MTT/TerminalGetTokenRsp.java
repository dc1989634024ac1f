/*
 * Reply carrying a UserID struct, which holds one token string.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class TerminalGetTokenRsp extends JceStruct {
    public UserID userId;
}
