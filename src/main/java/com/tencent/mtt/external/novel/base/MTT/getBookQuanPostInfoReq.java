/*
 * Request for one book's posts by post id, with a query word and two boolean switches.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class getBookQuanPostInfoReq extends JceStruct {
    public String bookId = "";
    public ArrayList<Integer> postIds;
    public boolean retQuanInfo;
    public boolean enableChapComment;
    public String queryWord = "";
}
