/*
 * A collected book: current and latest serial ids with their anchors, and the collect and read
 * times.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class UserCollect extends JceStruct {
    public String bookId = "";
    public int curSerialId;
    public long collectTime;
    public int latestSerialId;
    public long readTime;
    public Anchor latestAnchor;
    public Anchor curAnchor;
}
