/*
 * Request struct carrying one version string, empty by default.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetNovelSysConfigReq extends JceStruct {
    public String version = "";
}
