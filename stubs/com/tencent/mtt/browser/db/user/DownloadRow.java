// Stand-in for the browser's user-database row of a book download: the same columns as DownloadRecord.
package com.tencent.mtt.browser.db.user;

public class DownloadRow extends DownloadRecord {
}
