// Stand-in for the browser's user-database row of a chapter: the same columns as ChapterRecord.
package com.tencent.mtt.browser.db.user;

public class ChapterRow extends ChapterRecord {
}
