// Stand-in for the browser's user-database entity of a novel ad.
package com.tencent.mtt.browser.db.user;

public class NovelAdRecord implements java.io.Serializable {
    public int id;
    public String adId;
    public String title;
    public String imageUrl;
    public String linkUrl;
    public long startTime;
    public long endTime;
}
