/*
 * Config reply: the operation type and a UserConfig.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class optConfRsp extends JceStruct {
    public int opType;
    public UserConfig userConfig;
}
