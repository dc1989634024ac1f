/*
 * A version string and a list of stShelfBannerEx entries.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class ShelfBanner extends JceStruct {
    public String sVer = "";
    public ArrayList<stShelfBannerEx> vBannerEx;
}
