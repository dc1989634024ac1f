/*
 * Three notice version numbers: first, second and third.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getNoticeInfoRsp extends JceStruct {
    public int firstNoticeVersion;
    public int secondNoticeVersion;
    public int thirdNoticeVersion;
}
