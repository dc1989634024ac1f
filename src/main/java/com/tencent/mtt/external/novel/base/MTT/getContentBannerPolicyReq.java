/*
 * Request struct naming a single book through its id.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getContentBannerPolicyReq extends JceStruct {
    public String bookId = "";
}
