/*
 * Copies field values between the database row and record classes and the novel model classes,
 * with one static convert overload per pair of types. Each convert builds a new target object and
 * assigns the fields one by one, so it only reads its source. A few conversions change values on
 * the way: the download finished flag becomes a boolean, BookRow to BookRecord sets syncFlag to 0,
 * and ad titles are copied only when non-empty. convertList applies these overloads to a whole
 * list, choosing the overload from the runtime class of the first element.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.text.TextUtils;

import com.tencent.mtt.browser.db.pub.PublicBookRecord;
import com.tencent.mtt.browser.db.user.BookRecord;
import com.tencent.mtt.browser.db.user.BookRow;
import com.tencent.mtt.browser.db.user.ChapterRecord;
import com.tencent.mtt.browser.db.user.ChapterRow;
import com.tencent.mtt.browser.db.user.DownloadRecord;
import com.tencent.mtt.browser.db.user.DownloadRow;
import com.tencent.mtt.browser.db.user.NovelAdRecord;
import com.tencent.mtt.browser.db.user.NovelAdRow;
import com.tencent.mtt.browser.db.user.ShelfBookRecord;
import com.tencent.mtt.browser.db.user.ShelfBookRow;
import com.tencent.mtt.browser.db.user.SourceRecord;
import com.tencent.mtt.browser.db.user.SourceRow;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.NovelAdInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.model.NovelDownloadInfo;
import com.tencent.mtt.external.novel.base.model.NovelSourceInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.List;

public class DbEntityConverter {
    // *********************对象实体转换****************************
    public static ShelfBookRecord convert(ShelfBookRow shelfBook) {
        ShelfBookRecord res = new ShelfBookRecord();
        res.id = shelfBook.id;
        res.bookId = shelfBook.bookId;
        res.bookName = shelfBook.bookName;
        res.groupId = shelfBook.groupId;
        res.sortIndex = shelfBook.sortIndex;
        res.updateTime = shelfBook.updateTime;

        return res;
    }

    public static ShelfBookRow convert(ShelfBookRecord shelfBook) {
        ShelfBookRow res = new ShelfBookRow();
        res.id = shelfBook.id;
        res.bookId = shelfBook.bookId;
        res.bookName = shelfBook.bookName;
        res.groupId = shelfBook.groupId;
        res.sortIndex = shelfBook.sortIndex;
        res.updateTime = shelfBook.updateTime;

        return res;
    }

    /**
     * One-way mapping from the public book record to the cache model; convertList uses it for
     * lists of PublicBookRecord.
     */
    public static BookCacheInfo convert(PublicBookRecord book) {
        BookCacheInfo res = new BookCacheInfo();
        res.id = book.id;
        res.bookId = book.bookId;
        res.bookName = book.bookName;
        res.author = book.author;
        res.filePath = book.filePath;
        res.fileSize = book.fileSize;
        res.fileType = book.fileType;
        res.cacheTime = book.cacheTime;
        res.progress = book.progress;
        return res;
    }

    /**
     * Declared to return ChapterRecord but builds a NovelChapter, so NovelChapter must be a
     * subtype of ChapterRecord; a caller that needs the NovelChapter fields can cast the result
     * back.
     */
    public static ChapterRecord convert(ChapterRow chapterInfo) {
        NovelChapter res = new NovelChapter();
        res.id = chapterInfo.id;
        res.bookId = chapterInfo.bookId;
        res.chapterId = chapterInfo.chapterId;
        res.chapterName = chapterInfo.chapterName;
        res.chapterUrl = chapterInfo.chapterUrl;
        res.serialId = chapterInfo.serialId;

        return res;
    }

    /**
     * Copies the same six chapter fields as the overload above, in the other direction.
     */
    public static ChapterRow convert(ChapterRecord chapter) {
        ChapterRow res = new ChapterRow();
        res.id = chapter.id;
        res.bookId = chapter.bookId;
        res.chapterId = chapter.chapterId;
        res.chapterName = chapter.chapterName;
        res.chapterUrl = chapter.chapterUrl;
        res.serialId = chapter.serialId;

        return res;
    }

    /**
     * SourceRecord and SourceRow both become NovelSourceInfo with the same seven fields, so the
     * result does not show which kind it came from.
     */
    public static NovelSourceInfo convert(SourceRecord novelSource) {
        NovelSourceInfo res = new NovelSourceInfo();
        res.id = novelSource.id;
        res.bookId = novelSource.bookId;
        res.sourceId = novelSource.sourceId;
        res.sourceName = novelSource.sourceName;
        res.sourceUrl = novelSource.sourceUrl;
        res.chapterCount = novelSource.chapterCount;
        res.updateTime = novelSource.updateTime;

        return res;
    }

    public static NovelSourceInfo convert(SourceRow novelSourceRow) {
        NovelSourceInfo res = new NovelSourceInfo();
        res.id = novelSourceRow.id;
        res.bookId = novelSourceRow.bookId;
        res.sourceId = novelSourceRow.sourceId;
        res.sourceName = novelSourceRow.sourceName;
        res.sourceUrl = novelSourceRow.sourceUrl;
        res.chapterCount = novelSourceRow.chapterCount;
        res.updateTime = novelSourceRow.updateTime;

        return res;
    }

    public static NovelDownloadInfo convert(DownloadRecord downloadRecord) {
        NovelDownloadInfo res = new NovelDownloadInfo();
        res.id = downloadRecord.id;
        res.bookId = downloadRecord.bookId;
        res.bookName = downloadRecord.bookName;
        res.url = downloadRecord.url;
        res.filePath = downloadRecord.filePath;
        res.totalSize = downloadRecord.totalSize;
        res.downloadedSize = downloadRecord.downloadedSize;
        // Only the stored value 1 counts as finished: 1 gives true, while 0, 2 or -1 all give
        // false.
        res.finished = (downloadRecord.finished == 1);
        res.status = downloadRecord.status;
        res.startTime = downloadRecord.startTime;
        res.endTime = downloadRecord.endTime;
        res.type = downloadRecord.type;
        res.extra = downloadRecord.extra;

        return res;
    }

    public static NovelDownloadInfo convert(DownloadRow downloadRow) {
        NovelDownloadInfo res = new NovelDownloadInfo();
        res.id = downloadRow.id;
        res.bookId = downloadRow.bookId;
        res.bookName = downloadRow.bookName;
        res.url = downloadRow.url;
        res.filePath = downloadRow.filePath;
        res.totalSize = downloadRow.totalSize;
        res.downloadedSize = downloadRow.downloadedSize;
        // Same mapping as for DownloadRecord: finished is true only when the row holds exactly 1.
        res.finished = (downloadRow.finished == 1);
        res.status = downloadRow.status;
        res.startTime = downloadRow.startTime;
        res.endTime = downloadRow.endTime;
        res.type = downloadRow.type;
        res.extra = downloadRow.extra;

        return res;
    }

    /**
     * Field-by-field copy of a book row into a record; convertList runs this before wrapping the
     * record in NovelBookInfo.
     */
    public static BookRecord convert(BookRow readProgressRecord) {
        BookRecord res = new BookRecord();
        res.url = readProgressRecord.url;
        res.bookName = readProgressRecord.bookName;
        res.author = readProgressRecord.author;
        res.fileType = readProgressRecord.fileType;
        res.categoryType = readProgressRecord.categoryType;
        res.groupId = readProgressRecord.groupId;
        res.lastReadChapterId = readProgressRecord.lastReadChapterId;
        res.lastReadChapterName = readProgressRecord.lastReadChapterName;
        res.prevChapterId = readProgressRecord.prevChapterId;
        res.prevChapterName = readProgressRecord.prevChapterName;
        res.nextChapterId = readProgressRecord.nextChapterId;
        res.nextChapterName = readProgressRecord.nextChapterName;
        res.lastReadChapterUrl = readProgressRecord.lastReadChapterUrl;
        res.searchKey = readProgressRecord.searchKey;
        res.prereadState = readProgressRecord.prereadState;
        res.lastWasOnline = readProgressRecord.lastWasOnline;
        res.chapterTotal = readProgressRecord.chapterTotal;
        res.updateTime = readProgressRecord.updateTime;
        res.imageUrl = readProgressRecord.imageUrl;
        res.latestChapterId = readProgressRecord.latestChapterId;
        res.latestChapterName = readProgressRecord.latestChapterName;
        res.latestChapterIc = readProgressRecord.latestChapterIc;
        res.tagRole = readProgressRecord.tagRole;
        res.color = readProgressRecord.color;
        res.list = readProgressRecord.list;
        res.newFlag = readProgressRecord.newFlag;
        res.prereadFlag = readProgressRecord.prereadFlag;
        res.cacheOnlyForRead = readProgressRecord.cacheOnlyForRead;
        res.lastReadTime = readProgressRecord.lastReadTime;
        res.readPercent = readProgressRecord.readPercent;
        res.prereadState = readProgressRecord.prereadState;
        res.status = readProgressRecord.status;
        res.autoPreRead = readProgressRecord.autoPreRead;
        res.finishChapterCache = readProgressRecord.finishChapterCache;
        res.alwaysLock = readProgressRecord.alwaysLock;
        res.sharedDocId = readProgressRecord.sharedDocId;
        res.sharedUserId = readProgressRecord.sharedUserId;
        res.shareType = readProgressRecord.shareType;
        res.prereadStartUrl = readProgressRecord.prereadStartUrl;
        res.payType = readProgressRecord.payType;
        res.bookStatus = readProgressRecord.bookStatus;
        res.prereadEndUrl = readProgressRecord.prereadEndUrl;
        res.lastUpdateTime = readProgressRecord.lastUpdateTime;
        res.downloadContentUrl = readProgressRecord.downloadContentUrl;
        res.autoUpdate = readProgressRecord.autoUpdate;
        res.sourceId = readProgressRecord.sourceId;
        res.sourceName = readProgressRecord.sourceName;
        res.sourceUrl = readProgressRecord.sourceUrl;
        res.cacheType = readProgressRecord.cacheType;
        res.cacheState = readProgressRecord.cacheState;
        res.cacheProcess = readProgressRecord.cacheProcess;
        res.cacheStart = readProgressRecord.cacheStart;
        res.cacheEnd = readProgressRecord.cacheEnd;
        // syncFlag is not read from the row: every record built here starts with syncFlag 0,
        // whatever the row held.
        res.syncFlag = 0;
        res.local = readProgressRecord.local;
        return res;
    }

    /**
     * Reverse of the copy above; syncFlag is not among the fields copied into the row.
     */
    public static BookRow convert(BookRecord bookInfo) {
        BookRow res = new BookRow();
        res.url = bookInfo.url;
        res.bookName = bookInfo.bookName;
        res.author = bookInfo.author;
        res.fileType = bookInfo.fileType;
        res.categoryType = bookInfo.categoryType;
        res.groupId = bookInfo.groupId;
        res.lastReadChapterId = bookInfo.lastReadChapterId;
        res.lastReadChapterName = bookInfo.lastReadChapterName;
        res.prevChapterId = bookInfo.prevChapterId;
        res.prevChapterName = bookInfo.prevChapterName;
        res.nextChapterId = bookInfo.nextChapterId;
        res.nextChapterName = bookInfo.nextChapterName;
        res.lastReadChapterUrl = bookInfo.lastReadChapterUrl;
        res.searchKey = bookInfo.searchKey;
        res.prereadState = bookInfo.prereadState;
        res.lastWasOnline = bookInfo.lastWasOnline;
        res.chapterTotal = bookInfo.chapterTotal;
        res.updateTime = bookInfo.updateTime;
        res.imageUrl = bookInfo.imageUrl;
        res.latestChapterId = bookInfo.latestChapterId;
        res.latestChapterName = bookInfo.latestChapterName;
        res.latestChapterIc = bookInfo.latestChapterIc;
        res.tagRole = bookInfo.tagRole;
        res.color = bookInfo.color;
        res.list = bookInfo.list;
        res.newFlag = bookInfo.newFlag;
        res.prereadFlag = bookInfo.prereadFlag;
        res.cacheOnlyForRead = bookInfo.cacheOnlyForRead;
        res.lastReadTime = bookInfo.lastReadTime;
        res.readPercent = bookInfo.readPercent;
        res.prereadState = bookInfo.prereadState;
        res.status = bookInfo.status;
        res.autoPreRead = bookInfo.autoPreRead;
        res.finishChapterCache = bookInfo.finishChapterCache;
        res.alwaysLock = bookInfo.alwaysLock;
        res.sharedDocId = bookInfo.sharedDocId;
        res.sharedUserId = bookInfo.sharedUserId;
        res.shareType = bookInfo.shareType;
        res.prereadStartUrl = bookInfo.prereadStartUrl;
        res.payType = bookInfo.payType;
        res.bookStatus = bookInfo.bookStatus;
        res.prereadEndUrl = bookInfo.prereadEndUrl;
        res.lastUpdateTime = bookInfo.lastUpdateTime;
        res.downloadContentUrl = bookInfo.downloadContentUrl;
        res.autoUpdate = bookInfo.autoUpdate;
        res.sourceId = bookInfo.sourceId;
        res.sourceName = bookInfo.sourceName;
        res.sourceUrl = bookInfo.sourceUrl;
        res.cacheType = bookInfo.cacheType;
        res.cacheState = bookInfo.cacheState;
        res.cacheProcess = bookInfo.cacheProcess;
        res.cacheStart = bookInfo.cacheStart;
        res.cacheEnd = bookInfo.cacheEnd;
        res.local = bookInfo.local;
        return res;
    }

    public static NovelAdInfo convert(NovelAdRow bookmarkRow) {
        NovelAdInfo res = new NovelAdInfo();
        res.adId = bookmarkRow.adId;
        res.id = bookmarkRow.id;
        // A null or empty title is skipped, so the result keeps the title a new NovelAdInfo starts
        // with. For example, a row whose title is "" does not overwrite that initial value with
        // "".
        if (!TextUtils.isEmpty(bookmarkRow.title)) {
            res.title = bookmarkRow.title;
        }
        res.imageUrl = bookmarkRow.imageUrl;
        res.linkUrl = bookmarkRow.linkUrl;
        res.startTime = bookmarkRow.startTime;
        res.endTime = bookmarkRow.endTime;
        return res;
    }

    /**
     * Same mapping as the NovelAdRow overload, including skipping empty titles.
     */
    public static NovelAdInfo convert(NovelAdRecord bookmarkRecord) {
        NovelAdInfo res = new NovelAdInfo();
        res.adId = bookmarkRecord.adId;
        res.id = bookmarkRecord.id;
        if (!TextUtils.isEmpty(bookmarkRecord.title)) {
            res.title = bookmarkRecord.title;
        }
        res.imageUrl = bookmarkRecord.imageUrl;
        res.linkUrl = bookmarkRecord.linkUrl;
        res.startTime = bookmarkRecord.startTime;
        res.endTime = bookmarkRecord.endTime;
        return res;
    }

    // *********************结构转换****************************

    @SuppressWarnings("unchecked")
    public static <Lhs, Rhs> ArrayList<Lhs> convertList(List<Rhs> srcList, ArrayList<Lhs> distList) {

        // A null distList is replaced by a new list. A non-null one is appended to and not
        // cleared, so its existing entries stay in front. The filled list is returned, so a caller
        // that passes null must use the return value.
        if (null == distList)
            distList = new ArrayList<Lhs>();

        // srcList must not be null, because isEmpty is called on it; an empty list returns
        // distList unchanged before get(0) could fail.
        if (srcList.isEmpty()) {
            return distList;
        }

        // The branch is chosen once, by the exact class of the first element, and a null first
        // element makes getClass throw NullPointerException. Every element must have that class,
        // or the cast in the loop throws ClassCastException at the first one that differs.
        Rhs rhs = srcList.get(0);
        Class clzz = rhs.getClass();

        // equals, not instanceof, is used, so an instance of a subclass of a listed type matches
        // no branch. BookRow items are first converted to BookRecord and then wrapped, while
        // BookRecord items below are wrapped directly.
        if (clzz.equals(BookRow.class)) {
            for (Rhs item : srcList) {
                // The cast to Lhs is unchecked because of erasure; if the caller's element type is
                // not NovelBookInfo, the error only appears later, when an element is read from
                // the list.
                distList.add((Lhs) new NovelBookInfo(
                        DbEntityConverter.convert((BookRow) item)));
            }
        } else if (clzz.equals(BookRecord.class)) {
            for (Rhs item : srcList) {
                distList.add((Lhs) new NovelBookInfo(
                        (BookRecord) item));
            }
        } else if (clzz.equals(DownloadRow.class)) {
            for (DownloadRow item : (List<DownloadRow>) srcList) {
                distList.add((Lhs) convert(item));
            }

        } else if (clzz.equals(DownloadRecord.class)) {
            for (DownloadRecord record : (List<DownloadRecord>) srcList) {
                distList.add((Lhs) convert(record));
            }

        } else if (clzz.equals(ChapterRow.class)) {
            for (ChapterRow info : (List<ChapterRow>) srcList) {
                // convert(ChapterRow) yields a NovelChapter typed as ChapterRecord, and that
                // object is passed to NovelChapter.from to build the list element.
                distList.add((Lhs) NovelChapter.from(convert(info)));
            }
        } else if (clzz.equals(NovelAdRow.class)) {
            for (NovelAdRow bookmark : (List<NovelAdRow>) srcList) {
                distList.add((Lhs) convert(bookmark));
            }
        } else if (clzz.equals(NovelAdRecord.class)) {
            for (NovelAdRecord bookmark : (List<NovelAdRecord>) srcList) {
                distList.add((Lhs) convert(bookmark));
            }
        } else if (clzz.equals(SourceRow.class)) {
            for (SourceRow source : (List<SourceRow>) srcList) {
                distList.add((Lhs) convert(source));
            }
        } else if (clzz.equals(SourceRecord.class)) {
            for (SourceRecord source : (List<SourceRecord>) srcList) {
                distList.add((Lhs) convert(source));
            }
        } else if (clzz.equals(PublicBookRecord.class)) {
            // Public book records become BookCacheInfo, while shelf records in the next branch
            // become ShelfBookRow.
            for (PublicBookRecord book : (List<PublicBookRecord>) srcList) {
                distList.add((Lhs) convert(book));
            }
        } else if (clzz.equals(ShelfBookRecord.class)) {
            for (ShelfBookRecord book : (List<ShelfBookRecord>) srcList) {
                distList.add((Lhs) convert(book));
            }
        }
        // When the first element's class matches no branch, distList comes back with nothing
        // added.
        return distList;
    }
}
