/*
 * Request struct carrying one account string, empty by default.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetWenxueAccountReq extends JceStruct {
    public String account = "";
}
