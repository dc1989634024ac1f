// Stand-in for the browser's user-database row of a shelf book: the same columns as ShelfBookRecord.
package com.tencent.mtt.browser.db.user;

public class ShelfBookRow extends ShelfBookRecord {
}
