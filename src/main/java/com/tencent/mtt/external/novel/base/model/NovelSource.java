/*
 * Plain holder for one reading action on a chapter, with its time and duration.
 */
package com.tencent.mtt.external.novel.base.model;

/**
 * One reading action to report: what was done to which chapter, when and for how long.
 */
public class NovelSource {
    public String bookId;
    public int serialId;
    public int actionType;
    public long readTime;
    public long duration;
}
