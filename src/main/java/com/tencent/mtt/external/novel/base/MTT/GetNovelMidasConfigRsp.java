/*
 * Reply with a status code, a config string and a config flag string.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetNovelMidasConfigRsp extends JceStruct {
    public int status;
    public String config = "";
    public String configFlag = "";
}
