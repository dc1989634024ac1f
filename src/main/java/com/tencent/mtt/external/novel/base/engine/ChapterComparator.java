/*
 * Compares serial ids with explicit branches instead of subtracting them, so ids far apart or
 * negative cannot overflow and flip the sign; equal ids give 0.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.model.ChapterInfo;

import java.util.Comparator;

/**
 * Puts chapters in catalogue order, by serial id.
 */
public class ChapterComparator implements Comparator<ChapterInfo> {
	@Override
	public int compare(ChapterInfo first, ChapterInfo second) {
		return first.serialId < second.serialId ? -1 : (first.serialId == second.serialId ? 0 : 1);
	}
}
