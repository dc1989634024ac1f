/*
 * Reply with a return code and a map of bought chapters keyed by Short.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.Map;

public class CPBookPayInfoResp extends JceStruct {
    public int retCode;
    public Map<Short, Integer> boughtChapters;
}
