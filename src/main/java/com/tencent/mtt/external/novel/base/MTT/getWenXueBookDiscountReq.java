/*
 * Request struct carrying a list of book id strings.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class getWenXueBookDiscountReq extends JceStruct {
    public ArrayList<String> bookIds;
}
