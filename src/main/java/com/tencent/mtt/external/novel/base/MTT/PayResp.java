/*
 * Payment result: a return code and message, the real price, the price, the book price and two
 * balances.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class PayResp extends JceStruct {
    public int iRet;
    public String sMsg = "";
    public int iRealprice;
    public int iPrice;
    public int iBookPrice;
    public int iBalance;
    public int iBalance_free;
}
