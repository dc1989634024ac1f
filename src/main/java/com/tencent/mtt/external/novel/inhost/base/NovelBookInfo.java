/*
 * A serializable record of one book, kept as public fields that callers read and write directly.
 * It can be built empty, from an id and cp, or from a stored BookRecord. copyFrom clones another
 * record while keeping rowId, and matches and findIn locate the same book in a list by id, cp and
 * listType. Local books are told apart from remote ones by the id's type prefix, and per-shelf
 * positions live in a map keyed by shelf cp id.
 */
package com.tencent.mtt.external.novel.inhost.base;

import com.tencent.mtt.browser.db.user.BookRecord;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * A book of the shelf, the history or a local file, as the module keeps it.
 */
public class NovelBookInfo implements java.io.Serializable {
    /**
     * copyFrom keeps this field and the BookRecord constructor never sets it, so it stays 0 unless
     * assigned.
     */
    public int rowId;
    public String bookId;
    public String bookName;
    public String author;
    public String category;
    public String posterUrl;
    public String intro;
    public int status;
    public int wordCount;
    public String tags;
    public String keywords;
    public String bookUrl;
    public String coverUrl;
    public String coverSmallUrl;
    public String coverLargeUrl;
    public int bookType;
    public int bookSource;
    public int bookState;
    public int cpId;
    public int srcCpId;
    public int contentCpId;
    public int channelId;
    public String channelName;
    public int contentFormat;
    public String formatParam;
    /** 0 shelf, 1 history. */
    public int listType;
    public int serialCount;
    public int latestSerialId;
    public String latestSerialName;
    public int latestChapterId;
    public int readSerialId;
    public String readSerialName;
    public int curChapterId;
    public int serialWordsNum;
    public int readPercent;
    public int readOffset;
    public long readTime;
    public long lastReadTime;
    public long collectTime;
    public long updateTime;
    public long serverUpdateTime;
    public long lastCheckTime;
    public int needServerProgress;
    public int incognito;
    public int syncState;
    public int completedMark;
    public int originalPrice;
    public int price;
    public int priceType;
    /**
     * These fields are boxed, like promotionFlag, so unlike the int price fields they can be null.
     */
    public Long monthlyPrice;
    public Long chapterPrice;
    /** 1 when the book is paid. */
    public int payStatus;
    public int payType;
    public int payMode;
    public int maxNum;
    public Integer promotionFlag;
    public int freeChapterNum;
    public String epubDownloadUrl;
    public int downloadMode;
    public int downloadedSerial;
    public int startIndex;
    /**
     * copyFrom shares this stack rather than cloning it, so both records see later pushes and
     * pops.
     */
    public Stack<Integer> queueRanges;
    public String fileName;
    public String filePath;
    public long fileSize;
    public int sourceType;
    /** Shelf position of the book under each shelf cp. */
    public HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();

    public NovelBookInfo() {
    }

    public NovelBookInfo(String bookId, int cpId) {
        this.bookId = bookId;
        this.cpId = cpId;
    }

    /**
     * The record's url becomes bookId, its last-read chapter goes to readSerialId, and its latest
     * chapter goes to latestChapterId. latestSerialId, cpId and listType stay 0, so such a record
     * is a shelf entry under cp 0.
     */
    public NovelBookInfo(BookRecord record) {
        bookId = record.url;
        bookName = record.bookName;
        author = record.author;
        coverUrl = record.imageUrl;
        readSerialId = record.lastReadChapterId;
        readSerialName = record.lastReadChapterName;
        latestChapterId = record.latestChapterId;
        latestSerialName = record.latestChapterName;
        serialCount = record.chapterTotal;
        readPercent = record.readPercent;
        lastReadTime = record.lastReadTime;
        updateTime = record.updateTime;
        status = record.bookStatus;
        payType = record.payType;
    }

    /**
     * Local books are the imported files, whose ids NovelFileUtils builds with a type prefix.
     */
    public static boolean isLocalBookId(String bookId) {
        // Any id whose prefix getTypeFromPrefix does not recognise, returning TYPE_NONE, counts as
        // remote.
        return NovelFileUtils.getTypeFromPrefix(bookId) != NovelFileUtils.TYPE_NONE;
    }

    public boolean isRemote() {
        return !isLocalBookId(bookId);
    }

    public boolean isFinished() {
        // Only status 1 counts as finished; any other value, including the default 0, does not.
        return status == 1;
    }

    public boolean isPaid() {
        return payStatus == 1;
    }

    public int getReadSerialId() {
        return readSerialId;
    }

    public void setReadSerialId(int serialId) {
        readSerialId = serialId;
    }

    public boolean hasPosition(int shelfCpId) {
        return positions.containsKey(shelfCpId);
    }

    /**
     * A shelf with no entry reads as 0, the same as a stored 0; use hasPosition to tell them
     * apart.
     */
    public int getPosition(int shelfCpId) {
        Integer position = positions.get(shelfCpId);
        return position == null ? 0 : position.intValue();
    }

    public void setPosition(int shelfCpId, int position) {
        positions.put(shelfCpId, position);
    }

    /**
     * This also works on missing entries: with shelf 5 absent and delta 2 it stores 2, and with 3
     * stored and delta -1 it stores 2.
     */
    public void shiftPosition(int shelfCpId, int delta) {
        setPosition(shelfCpId, getPosition(shelfCpId) + delta);
    }

    /**
     * Same book id and cp; with txwxSync the two synced shelves (cp 0 and 18001) count as one.
     */
    public boolean matches(NovelBookInfo other, boolean txwxSync) {
        // A null bookId on this record never matches, even against another null id. Null list
        // entries fail here too.
        if (other == null || bookId == null || !bookId.equals(other.bookId)) {
            return false;
        }
        // For example, cp 0 against cp 18001 matches only with txwxSync true, cp 0 against cp 0
        // always matches, and 18001 against 7 never does.
        return cpId == other.cpId || (txwxSync && isTxwxCp(cpId) && isTxwxCp(other.cpId));
    }

    private static boolean isTxwxCp(int cp) {
        return cp == 0 || cp == 18001;
    }

    /**
     * The first entry that matches this book; searchType 0 looks at the shelf only, 1 at the
     * history only and 2 at both.
     */
    public NovelBookInfo findIn(List<NovelBookInfo> books, int searchType, boolean txwxSync) {
        if (books != null) {
            for (NovelBookInfo book : books) {
                // Any other searchType is compared with listType as is. List order decides which
                // of several matches is returned.
                if (matches(book, txwxSync) && (searchType == 2 || book.listType == searchType)) {
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * Takes every field of the other book except the stored row id.
     */
    public void copyFrom(NovelBookInfo o) {
        // o must be non-null. Fields are assigned one by one, so a field added to the class must
        // also be added here, or copies will silently keep their old value.
        bookId = o.bookId;
        bookName = o.bookName;
        author = o.author;
        category = o.category;
        posterUrl = o.posterUrl;
        intro = o.intro;
        status = o.status;
        wordCount = o.wordCount;
        tags = o.tags;
        keywords = o.keywords;
        bookUrl = o.bookUrl;
        coverUrl = o.coverUrl;
        coverSmallUrl = o.coverSmallUrl;
        coverLargeUrl = o.coverLargeUrl;
        bookType = o.bookType;
        bookSource = o.bookSource;
        bookState = o.bookState;
        cpId = o.cpId;
        srcCpId = o.srcCpId;
        contentCpId = o.contentCpId;
        channelId = o.channelId;
        channelName = o.channelName;
        contentFormat = o.contentFormat;
        formatParam = o.formatParam;
        listType = o.listType;
        serialCount = o.serialCount;
        latestSerialId = o.latestSerialId;
        latestSerialName = o.latestSerialName;
        latestChapterId = o.latestChapterId;
        readSerialId = o.readSerialId;
        readSerialName = o.readSerialName;
        curChapterId = o.curChapterId;
        serialWordsNum = o.serialWordsNum;
        readPercent = o.readPercent;
        readOffset = o.readOffset;
        readTime = o.readTime;
        lastReadTime = o.lastReadTime;
        collectTime = o.collectTime;
        updateTime = o.updateTime;
        serverUpdateTime = o.serverUpdateTime;
        lastCheckTime = o.lastCheckTime;
        needServerProgress = o.needServerProgress;
        incognito = o.incognito;
        syncState = o.syncState;
        completedMark = o.completedMark;
        originalPrice = o.originalPrice;
        price = o.price;
        priceType = o.priceType;
        monthlyPrice = o.monthlyPrice;
        chapterPrice = o.chapterPrice;
        payStatus = o.payStatus;
        payType = o.payType;
        payMode = o.payMode;
        maxNum = o.maxNum;
        promotionFlag = o.promotionFlag;
        freeChapterNum = o.freeChapterNum;
        epubDownloadUrl = o.epubDownloadUrl;
        downloadMode = o.downloadMode;
        downloadedSerial = o.downloadedSerial;
        startIndex = o.startIndex;
        queueRanges = o.queueRanges;
        fileName = o.fileName;
        filePath = o.filePath;
        fileSize = o.fileSize;
        sourceType = o.sourceType;
        // positions gets its own map, so later setPosition calls on either record do not affect
        // the other. Its Integer keys and values are immutable.
        positions = new HashMap<Integer, Integer>(o.positions);
    }

    @Override
    public String toString() {
        // This is debug text showing id, name, cp, list, read progress as readSerialId/serialCount
        // and the positions map, for example
        // NovelBookInfo{b1,Name,cp=0,list=0,read=3/20,pos={0=4}}.
        return "NovelBookInfo{" + bookId + "," + bookName + ",cp=" + cpId + ",list=" + listType + ",read="
                + readSerialId + "/" + serialCount + ",pos=" + positions + "}";
    }
}
