/*
 * Reply with a status code, a NovelSysConfig struct and a config flag string.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetNovelSysConfigRsp extends JceStruct {
    public int status;
    public NovelSysConfig config;
    public String configFlag = "";
}
