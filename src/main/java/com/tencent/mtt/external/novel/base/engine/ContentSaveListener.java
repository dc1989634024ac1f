/*
 * NovelContentStore.saveContent calls it only when the save is flagged as last.
 */
package com.tencent.mtt.external.novel.base.engine;

/**
 * Told each time chapter content has been saved.
 */
public interface ContentSaveListener {
	void onContentSaved(ContentSaveEvent event);
}
