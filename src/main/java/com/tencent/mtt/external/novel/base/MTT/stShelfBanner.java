/*
 * One shelf banner: numeric and string ids, a type, a picture url, a brief, a description and a
 * refer string, a redirect type, show time and show count, an expiry time, valid seconds, an
 * expose url, text, a link and a download flag. Strings start empty and numbers start at zero.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class stShelfBanner extends JceStruct {
    public int id;
    public int iType;
    public String sPicUrl = "";
    public String sBrief = "";
    public String sDesc = "";
    public String sRefer = "";
    public int iRedirectType;
    public int iShowTime;
    public long lExpireTime;
    public String bannerId = "";
    public String pageId = "";
    public String exposeUrl = "";
    public String text = "";
    public String link = "";
    public boolean download;
    public int showTimes;
    public int validSeconds;
}
