/*
 * Declares the single callback through which a handled chapter-list request hands back its
 * CallbackResult.
 */
package com.tencent.mtt.external.novel.base.engine.callback;

import com.tencent.mtt.external.novel.base.engine.CallbackResult;

/**
 * Told when a chapter-list request for a book has been handled.
 */
public interface ChapterCallback {
	void onResult(CallbackResult result);
}
