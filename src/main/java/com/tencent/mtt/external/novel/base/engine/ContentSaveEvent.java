/*
 * NovelContentStore.saveContent fills it when the chapter it saves is flagged as the last.
 */
package com.tencent.mtt.external.novel.base.engine;

/**
 * Tells a ContentSaveListener that a book's content has been stored, and whether it was a preload.
 */
public class ContentSaveEvent {
	public String bookId;
	public boolean fromPreload;
}
