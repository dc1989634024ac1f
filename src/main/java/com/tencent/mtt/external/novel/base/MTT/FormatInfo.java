/*
 * Format type code and its parameter string, nested in BookDetail.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class FormatInfo extends JceStruct {
    public int formatType;
    public String formatParam = "";
}
