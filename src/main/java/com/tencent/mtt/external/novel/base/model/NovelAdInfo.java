/*
 * Serializable holder for one ad's content, link, active time span and display counters. The title
 * has a fixed default until a caller replaces it.
 */
package com.tencent.mtt.external.novel.base.model;

/**
 * An ad that the shelf or the reader shows, with its display counters.
 */
public class NovelAdInfo implements java.io.Serializable {
    public int id;
    public String adId;
    public String title = "广告";
    public String imageUrl;
    public String linkUrl;
    public long startTime;
    public long endTime;
    public String bannerId;
    public String exposeUrl;
    public long validSeconds;
    public int maxShowTimes;
    public int showTimes;
    public int showFlag;
    public long updateTime;
}
