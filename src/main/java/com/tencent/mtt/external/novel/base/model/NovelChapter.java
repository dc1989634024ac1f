/*
 * Extends the stored ChapterRecord with fields for a pending shelf operation, and turns a plain
 * record into this type.
 */
package com.tencent.mtt.external.novel.base.model;

import com.tencent.mtt.browser.db.user.ChapterRecord;

/**
 * A stored chapter row of the novel; it also carries a pending shelf operation (createTime,
 * requestData, optType).
 */
public class NovelChapter extends ChapterRecord {
    public long createTime;
    public byte[] requestData;
    public int optType;

    public static NovelChapter from(ChapterRecord record) {
        // An instance that already is a NovelChapter is returned as is, not copied, so changes to
        // the result reach the given record.
        if (record instanceof NovelChapter) {
            return (NovelChapter) record;
        }
        // Otherwise only the record's id, book, chapter and serial fields are copied. createTime,
        // requestData and optType stay at their defaults.
        NovelChapter chapter = new NovelChapter();
        chapter.id = record.id;
        chapter.bookId = record.bookId;
        chapter.chapterId = record.chapterId;
        chapter.chapterName = record.chapterName;
        chapter.chapterUrl = record.chapterUrl;
        chapter.serialId = record.serialId;
        return chapter;
    }
}
