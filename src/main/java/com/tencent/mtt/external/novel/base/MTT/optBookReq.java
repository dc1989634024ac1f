/*
 * Book operation request: an operation type applied to one book id, or to lists of book ids and cp
 * ids, with UserCollect records keyed by string.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;
import java.util.HashMap;

public class optBookReq extends JceStruct {
    public int optType;
    public String bookId = "";
    public ArrayList<String> bookIds;
    public ArrayList<Integer> cpIds;
    public HashMap<String, UserCollect> collects;
}
