/*
 * Reply holding a list of ChapPayInfo, each a serial id with a free flag.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class getWenXueChapsPayInfoResp extends JceStruct {
    public ArrayList<ChapPayInfo> payInfos;
}
