// Stand-in for the browser's WUP configuration: the novel url white list (empty unless set).
package com.tencent.mtt.base.wup;

import java.util.ArrayList;

public class WupManager {
    private static final WupManager INSTANCE = new WupManager();
    private ArrayList<String> novelUrlWhiteList = new ArrayList<String>();

    public static WupManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<String> getNovelUrlWhiteList() {
        return novelUrlWhiteList;
    }

    public void setNovelUrlWhiteList(ArrayList<String> list) {
        novelUrlWhiteList = list;
    }
}
