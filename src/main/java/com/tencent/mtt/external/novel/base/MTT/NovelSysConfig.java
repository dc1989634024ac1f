/*
 * Configuration struct with a config version, a server list and a server index, start and end
 * times, a refresh interval and a retry limit, a last update time, a feature switch, and page urls
 * for circles, after-reading, shelf, store, search, rank, category, feedback, help and activity.
 * It also holds a minimum book id length and a list of blocked book ids.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class NovelSysConfig extends JceStruct {
    public int iConfigVersion;
    public ArrayList<String> vServerList;
    public int iServerIndex;
    public long lStartTime;
    public long lEndTime;
    public int iRefreshInterval;
    public int iMaxRetry;
    public long lLastUpdateTime;
    public String strMyCirclesUrl = "";
    public String strAfterReadingUrl = "";
    public int iFeatureSwitch;
    public String strShelfUrl = "";
    public String strStoreUrl = "";
    public String strSearchUrl = "";
    public String strRankUrl = "";
    public String strCategoryUrl = "";
    public String strFeedbackUrl = "";
    public String strHelpUrl = "";
    public String strActivityUrl = "";
    public int minBookIdLength;
    public ArrayList<String> blockedBookIds;
}
