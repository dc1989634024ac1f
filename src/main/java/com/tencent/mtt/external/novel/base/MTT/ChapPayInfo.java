/*
 * Free flag of the chapter with this serial id, as listed in getWenXueChapsPayInfoResp.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class ChapPayInfo extends JceStruct {
    public int serialId;
    public boolean free;
}
