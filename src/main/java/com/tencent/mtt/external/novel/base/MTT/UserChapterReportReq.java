/*
 * A user's report about a chapter: a report type, plus author, chapter name, resource name, info
 * and book id.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class UserChapterReportReq extends JceStruct {
    public int iReportType;
    public String strAuthor = "";
    public String strChapterName = "";
    public String strResourceName = "";
    public String strInfo = "";
    public String strBookId = "";
}
