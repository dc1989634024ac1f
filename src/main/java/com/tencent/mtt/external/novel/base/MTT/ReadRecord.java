/*
 * A reader's place in a book: serial id and name, percent, read time, shelf position and offset.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class ReadRecord extends JceStruct {
    public int readSerialId;
    public String readSerialName = "";
    public int readPercent;
    public long readTime;
    public int shelfPosition;
    public int readOffset;
}
