/*
 * Return code and a list of IPResourceInfoOfBook entries.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class getBookOpResourceRsp extends JceStruct {
    public int ret;
    public ArrayList<IPResourceInfoOfBook> resources;
}
