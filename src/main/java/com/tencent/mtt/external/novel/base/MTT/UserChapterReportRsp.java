/*
 * Reply struct with a single integer return value.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class UserChapterReportRsp extends JceStruct {
    public int ret;
}
