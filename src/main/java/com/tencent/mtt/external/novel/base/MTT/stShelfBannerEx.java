/*
 * Wraps one stShelfBanner together with an iCanClose integer.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class stShelfBannerEx extends JceStruct {
    public stShelfBanner stBanner;
    public int iCanClose;
}
