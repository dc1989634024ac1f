/*
 * Serializable holder for one chapter's text, its place in the book, and the pay and balance
 * fields that came with it. Callers fill its public fields.
 */
package com.tencent.mtt.external.novel.base.model;

/**
 * The text of one chapter with what the server sent along with it. A chapter is valid until a
 * retryable pay code marks it otherwise.
 */
public class ChapterContentInfo implements java.io.Serializable {
    public String bookId;
    public int serialId;
    public int serialNum;
    public String serialName;
    public int chapterId;
    public int contentId;
    public int anchorOffset;
    public String content;
    public int contentSize;
    public int wordCount;
    public long updateTime;
    /**
     * Every new instance starts as valid, so content counts as valid until some caller clears the
     * flag.
     */
    public boolean valid = true;
    public int online;
    public String siteName;
    public String extraInfo;
    public int payRet;
    public String payMsg;
    public int realPrice;
    public int price;
    public int bookPrice;
    public int balance;
    public int freeBalance;

    @Override
    public String toString() {
        // Only the size of the text is logged, never the text itself.
        return "ChapterContentInfo{" + bookId + "," + serialId + "," + serialName + ",size=" + contentSize
                + ",valid=" + valid + "}";
    }
}
