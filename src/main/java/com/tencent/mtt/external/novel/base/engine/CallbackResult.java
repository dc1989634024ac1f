/*
 * A plain holder; NovelContentStore.saveChapters fills it with the book id and code 0 after it
 * stores a list.
 */
package com.tencent.mtt.external.novel.base.engine;

/**
 * What a chapter-list request hands back to its ChapterCallback: the book and a result code.
 */
public class CallbackResult {
	public String bookId;
	public int code;
}
