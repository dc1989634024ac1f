/*
 * The options go into NovelContentStore.checkIntegrity, which skips chapters below readSerialId
 * and compares fullCheck with 1.
 */
package com.tencent.mtt.external.novel.base.engine;

/**
 * Settings of a chapter integrity check.
 */
public class ChapterIntegrity {
	public static class Options {
		// 1 asks for a check of the whole book
		public int fullCheck;
		public int readSerialId;

		public Options(int fullCheck) {
			this.fullCheck = fullCheck;
		}
	}
}
