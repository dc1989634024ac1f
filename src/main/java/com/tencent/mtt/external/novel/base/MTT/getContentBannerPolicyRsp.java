/*
 * Reply with a return code, a type, a ranges string and an interval.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getContentBannerPolicyRsp extends JceStruct {
    public int ret;
    public int type;
    public String ranges = "";
    public int interval;
}
