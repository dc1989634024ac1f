/*
 * Request carrying one app id; the no-arg constructor leaves it empty and the other sets it.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetOfferAppSignReq extends JceStruct {
    public String appId = "";

    public GetOfferAppSignReq() {
    }

    public GetOfferAppSignReq(String appId) {
        this.appId = appId;
    }
}
