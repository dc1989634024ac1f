// Stand-in for the browser's user-database row of a book and its reading progress: the same columns as BookRecord.
package com.tencent.mtt.browser.db.user;

public class BookRow extends BookRecord {
}
