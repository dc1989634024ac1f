/*
 * Return code and a list of BookSerial entries, each holding one chapter's Anchor.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

public class GetChapterByIdRsp extends JceStruct {
    public int retCode;
    public ArrayList<BookSerial> serials;
}
