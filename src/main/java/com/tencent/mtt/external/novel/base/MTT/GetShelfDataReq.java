/*
 * Paged shelf request with a start index and page size, plus offline operations, sync data, a
 * cookie and a list of cp ids.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class GetShelfDataReq extends JceStruct {
    public int startIndex;
    public int pageSize;
    public ArrayList<OfflineOpt> offlineOpts;
    public String syncData = "";
    public String cookie = "";
    public ArrayList<Integer> cpIdList;
}
