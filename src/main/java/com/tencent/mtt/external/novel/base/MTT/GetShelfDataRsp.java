/*
 * One page of the shelf: a return code, the total count and the UserBookInfo entries, with the
 * shelf and progress sync flags, a shelf notice and the push settings.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class GetShelfDataRsp extends JceStruct {
    public int iRtn;
    public int totalNum;
    public ArrayList<UserBookInfo> vecBookInfo;
    public int shelfSyncFlag;
    public int progressSyncFlag;
    public String shelfNotice = "";
    public String pushFeature = "";
    public int pushState;
    public String pushUid = "";
}
