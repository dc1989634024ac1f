/*
 * Chapter update request for one book: a request type, a last update time, a count and a list of
 * anchors.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class UpdateChapterReq extends JceStruct {
    public String bookId = "";
    public int requestType;
    public long lastUpdateTime;
    public int requestCount;
    public ArrayList<Anchor> anchors;
}
