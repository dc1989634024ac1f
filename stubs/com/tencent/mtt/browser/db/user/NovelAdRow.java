// Stand-in for the browser's user-database row of a novel ad: the same columns as NovelAdRecord.
package com.tencent.mtt.browser.db.user;

public class NovelAdRow extends NovelAdRecord {
}
