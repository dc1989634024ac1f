/*
 * Map from book id string to UserBookInfo, each with its detail and read record.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.Map;

public class GetInfoDataRsp extends JceStruct {
    public Map<String, UserBookInfo> infoMap;
}
