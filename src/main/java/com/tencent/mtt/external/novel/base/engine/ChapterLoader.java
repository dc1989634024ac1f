/*
 * Lets the engine read a book's chapter list, replace it, save a list with its serial stack and
 * callback, and see the per-book content-ready flags. The force and fromMemory parameters are
 * boxed Booleans, so callers can pass null.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.engine.callback.ChapterCallback;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

/**
 * The chapter store the engine reads and fills (implemented by NovelDataBaseManager).
 */
public interface ChapterLoader {
	ArrayList<ChapterInfo> getChapterList(String bookId, Boolean force, Boolean fromMemory, boolean bySync, boolean useCache);

	void updateChapterList(String bookId, ArrayList<ChapterInfo> chapters, boolean compared, boolean flush);

	void saveChapters(String bookId, int cpId, String bookName, ArrayList<ChapterInfo> chapters, boolean success, int updateLevel, Stack<Integer> serialStack, ChapterCallback callback);

	Hashtable<String, Boolean> getContentReadyFlags();
}
