/*
 * Token request wrapping a TerminalInfo. The no-arg constructor leaves it null, and the other
 * constructor stores the one it is given.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class TerminalGetTokenReq extends JceStruct {
    public TerminalInfo terminalInfo;

    public TerminalGetTokenReq() {
    }

    public TerminalGetTokenReq(TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
    }
}
