// Stand-in for the browser's user-database row of a book source: the same columns as SourceRecord.
package com.tencent.mtt.browser.db.user;

public class SourceRow extends SourceRecord {
}
