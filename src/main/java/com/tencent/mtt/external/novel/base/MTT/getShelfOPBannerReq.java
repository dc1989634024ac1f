/*
 * A position type and a map from integer keys to strings.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.HashMap;

public class getShelfOPBannerReq extends JceStruct {
    public int posType;
    public HashMap<Integer, String> keys;
}
