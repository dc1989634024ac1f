/*
 * Asks for particular chapters of one book by a list of chapter ids.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class GetChapterByIdReq extends JceStruct {
    public String bookId = "";
    public ArrayList<Integer> chapterIds;
}
