/*
 * Return code and a list of stShelfBanner entries.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class getShelfOPBannerRsp extends JceStruct {
    public int ret;
    public ArrayList<stShelfBanner> banners;
}
