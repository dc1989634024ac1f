/*
 * Request struct carrying a single url string, empty by default.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetNovelMidasConfigReq extends JceStruct {
    public String url = "";
}
