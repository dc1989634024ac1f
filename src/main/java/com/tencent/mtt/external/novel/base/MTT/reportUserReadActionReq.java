/*
 * Request carrying a list of UserReadActionRecord entries.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class reportUserReadActionReq extends JceStruct {
    public ArrayList<UserReadActionRecord> records;
}
