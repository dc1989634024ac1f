/*
 * Config operation: a type, a list of book ids and a UserConfig.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class optConfReq extends JceStruct {
    public int opType;
    public ArrayList<String> bookIds;
    public UserConfig userConfig;
}
