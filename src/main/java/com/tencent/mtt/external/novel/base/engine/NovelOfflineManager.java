/*
 * Keeps the offline download records of books as a list of BookCacheInfo held in memory, loaded
 * from a NovelCacheDao on the first getCacheInfos call, which every lookup goes through.
 * saveCache, updateInfo, addNewCache and deleteCache change the list first and then send an
 * insert, update or delete to the dao, whose results are only logged. putCache and mergeInfo
 * change memory alone. Records are matched by bookId, and getProgress turns a record into a
 * percentage for display.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.text.TextUtils;

import com.tencent.common.imagecache.support.datasource.BaseDataSubscriber;
import com.tencent.common.imagecache.support.datasource.DataSource;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.common.dao.async.AsyncDaoResult;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 小说离线的维护与管理。
 */
public class NovelOfflineManager {
    NovelCacheDao dao;
    NovelContext novelContext;
    /**
     * Per-book counters keyed by bookId; deleteCache drops a book's entries from both maps.
     */
    private Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    Map<String, Integer> progressCounts = new HashMap<String, Integer>();
    private ArrayList<BookCacheInfo> cacheInfos = new ArrayList<BookCacheInfo>();
    /**
     * Set after the first load; until then cacheInfos is an empty list that getCacheInfos replaces
     * with the dao's result.
     */
    private boolean loaded = false;

    private Object lock = new Object();

    /**
     * A new record starts at status 1 with nothing downloaded, finishTotal equal to total and
     * category 2.
     */
    private BookCacheInfo newCacheInfo(String bookId, int total, int mode) {
        BookCacheInfo info = new BookCacheInfo();
        info.bookId = bookId;
        info.downloaded = 0;
        info.chapIndex = 0;
        info.status = 1;
        info.total = total;
        info.finishTotal = total;
        info.mode = mode;
        info.category = 2;
        return info;
    }

    protected NovelOfflineManager(NovelCacheDao dao, NovelContext context) {
        this.dao = dao;
        this.novelContext = context;
    }

    /**
     * Writes asynchronously; the subscriber only logs the returned row or the failure, so callers
     * get no result and the in-memory list is not rolled back when the write fails.
     */
    private void updateAsync(BookCacheInfo info) {
        dao.update(info)
                .subscribe(new BaseDataSubscriber<Object>() {

                    @Override
                    protected void onNewResultImpl(DataSource<Object> result) {
                        Long row = (Long) result.getResult();
                        LogUtils.t("NovelOfflineBase", "updateNovelCacheAsync.onNewResultImpl result=" + row);
                    }

                    @Override
                    protected void onFailureImpl(DataSource<Object> result) {
                        LogUtils.t("NovelOfflineBase", "updateNovelCacheAsync.onFailureImpl arg=" + result);
                    }
                });
    }

    /**
     * Stores a copy, so later changes to the caller's object do not reach the list. progress and
     * category are not copied, and finishTotal is taken from total.
     */
    private void addToList(BookCacheInfo info) {
        BookCacheInfo copy = new BookCacheInfo();
        copy.bookId = info.bookId;
        copy.downloaded = info.downloaded;
        copy.status = info.status;
        copy.total = info.total;
        copy.finishTotal = info.total;
        copy.chapIndex = info.chapIndex;
        copy.mode = info.mode;
        getCacheInfos().add(copy);
    }


    /**
     * Mode 0 uses downloaded/total. Otherwise status 3 reports 100, and status 1 uses the stored
     * progress for remote books or chapIndex/serialCount for local ones. For example, 3 of 200
     * downloaded is 1.5, reported as 1.
     */
    public int getProgress(String bookId, NovelBookInfo bookInfo) {
        BookCacheInfo cacheInfo = findCacheInfo(bookId);
        float progress = 0;
        LogUtils.t("NovelOfflineBase", "getOfflineProgress:" + cacheInfo);
        if (cacheInfo == null) {
            progress = 0;
        } else {
            // Mode 0 takes precedence over status; a total of 0 gives a NaN or infinite ratio,
            // which the clamp and cast below turn into 0 or 100.
            if (cacheInfo.mode == 0) {
                progress = (float) cacheInfo.downloaded / (float) cacheInfo.total * 100;
            } else if (cacheInfo.status == 3) {
                progress = 100;
            } else if (cacheInfo.status == 1) {
                // A missing bookInfo returns 0 at once, skipping the clamp that would raise it to
                // 1.
                if (bookInfo == null) {
                    return 0;
                }
                LogUtils.t("NovelOfflineBase", "getOfflineProgress:" + bookInfo);
                if (bookInfo.isRemote()) {
                    if (cacheInfo.progress != null)
                        progress = cacheInfo.progress;
                } else {
                    progress = (float) cacheInfo.chapIndex / (float) bookInfo.serialCount * 100;
                }
            } else if (cacheInfo.status == 0) {
            }

            // Values below 1 become 1 and above 100 become 100, so a status 0 record, or a remote
            // one with no stored progress, shows 1.
            progress = progress < 1 ? 1 : (progress > 100 ? 100 : progress);
        }
        return (int) progress;
    }

    /**
     * Linear scan returning the first record whose bookId equals the argument, skipping null
     * entries; a null or empty id returns null without loading the list.
     */
    public BookCacheInfo findCacheInfo(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            Iterator<BookCacheInfo> it = getCacheInfos().iterator();
            BookCacheInfo cacheInfo = null;
            while (it.hasNext()) {
                cacheInfo = it.next();
                if (cacheInfo != null && bookId.equals(cacheInfo.bookId)) {
                    return cacheInfo;
                }
            }
        }
        return null;
    }

    /**
     * The first call replaces the list with dao.loadAll() and later calls return that same list
     * object, which the other methods change in place; the lock covers only the load, and loaded
     * is set after it.
     */
    public ArrayList<BookCacheInfo> getCacheInfos() {
        if (!loaded) {
            synchronized (lock) {
                cacheInfos = dao.loadAll();
            }
            loaded = true;
        }
        return cacheInfos;
    }

    /**
     * The dao receives the merged in-memory record, not the argument, so fields mergeInfo keeps,
     * such as a stored downloaded count when the argument has 0, are not cleared.
     */
    public void updateInfo(BookCacheInfo info) {
        updateAsync(mergeInfo(info));
    }

    public void addCache(String bookId, int total, int mode) {
        BookCacheInfo info = newCacheInfo(bookId, total, mode);
        saveCache(info);
    }

    /**
     * Changes the in-memory record only: counters overwrite only when positive, while status and
     * mode always overwrite. For example a stored downloaded of 50 and an incoming 0 keeps 50.
     * Returns the stored record, or null when bookId is not listed.
     */
    public BookCacheInfo mergeInfo(BookCacheInfo info) {
        BookCacheInfo cacheInfo = findCacheInfo(info.bookId);
        if (cacheInfo == null) {
            LogUtils.t("NovelOfflineBase", "没有可更新的NovelCacheInfo: bookid=" + info.bookId + "，可能记录已被删除");
        } else {
            LogUtils.t("NovelOfflineBase", "updateNovelCacheAsync(" + info + ")");
            if (info.downloaded > 0)
                cacheInfo.downloaded = info.downloaded;
            if (info.total > 0)
                cacheInfo.total = info.total;
            if (info.chapIndex > 0)
                cacheInfo.chapIndex = info.chapIndex;
            // finishTotal takes the incoming total even when it is 0, unlike the total field
            // above.
            if (info.status == 3)
                cacheInfo.finishTotal = info.total;

            cacheInfo.status = info.status;
            cacheInfo.mode = info.mode;
        }
        return cacheInfo;
    }

    /**
     * The list entry is removed through the iterator before the dao delete is issued with the
     * record found beforehand; an unknown bookId only clears the counters.
     */
    public void deleteCache(String bookId) {
        if (retryCounts.containsKey(bookId)) {
            retryCounts.remove(bookId);
        }
        if (progressCounts.containsKey(bookId)) {
            progressCounts.remove(bookId);
        }
        BookCacheInfo bookCacheInfo = findCacheInfo(bookId);
        if (bookCacheInfo != null) {
            BookCacheInfo info = null;
            Iterator<BookCacheInfo> it = getCacheInfos().iterator();
            while (it != null && it.hasNext()) {
                info = it.next();
                if (info.bookId.equals(bookId)) {

                    it.remove();
                    break;
                }
            }

            // Logs the calling stack alongside the id, so each deletion can be traced to its
            // caller.
            LogUtils.t("NovelOfflineBase", "deleteNovelCache(" + bookId + ") : "
                    + DebugFormat.splitIntoChunks(DebugFormat.describeArray(DebugFormat.callerStack(4))));
            dao.delete(bookCacheInfo)
                    .subscribe(new BaseDataSubscriber<Object>() {

                        @Override
                        protected void onNewResultImpl(DataSource<Object> result) {
                            Long row = (Long) result.getResult();
                        }

                        @Override
                        protected void onFailureImpl(DataSource<Object> result) {

                        }
                    });
        }
    }

    /**
     * Memory only, with no dao write. An existing record is merged with a fresh one, so its status
     * resets to 1 and its mode and positive total are replaced while downloaded and chapIndex
     * stay; a new book is added as a copy.
     */
    public void putCache(String bookId, int total, int mode) {
        BookCacheInfo info = newCacheInfo(bookId, total, mode);
        if (findCacheInfo(info.bookId) != null) {
            mergeInfo(info);
        } else {
            addToList(info);
        }
    }

    /**
     * True only when every record has status 3; an empty list also returns true.
     */
    public boolean isAllFinished() {
        boolean finished = false;
        Iterator<BookCacheInfo> it = getCacheInfos().iterator();
        while (it != null && it.hasNext()) {
            BookCacheInfo info = it.next();
            if (info.status != 3) {
                return false;
            }
        }
        finished = true;
        return finished;
    }

    /**
     * Adds a copy to the list but inserts the caller's own object, so later changes to the
     * argument do not reach the list.
     */
    public void addNewCache(final BookCacheInfo info) {
        addToList(info);
        insertAsync(info);
    }

    public void insertAsync(final BookCacheInfo info) {
        dao.insert(info)
                .subscribe(new BaseDataSubscriber<Object>() {
                    @Override
                    protected void onNewResultImpl(DataSource<Object> result) {
                        Long row = (Long) result.getResult();
                        LogUtils.t("NovelOfflineBase", "add data:" + info + "," + row);
                    }

                    @Override
                    protected void onFailureImpl(DataSource<Object> result) {
                        LogUtils.t("NovelOfflineBase", "add fail:" + info);
                    }
                });
    }

    /**
     * Routes by whether bookId is listed: an existing record goes through mergeInfo and an update,
     * a new one is added and inserted.
     */
    public void saveCache(BookCacheInfo info) {
        BookCacheInfo cache = findCacheInfo(info.bookId);
        if (cache != null) {
            updateInfo(info);
        } else {
            addNewCache(info);
        }
    }

    /**
     * insert, delete and update return results this class subscribes to; loadAll is called
     * synchronously on the thread that first reads the list.
     */
    public interface NovelCacheDao {
        public AsyncDaoResult insert(BookCacheInfo entity);

        public ArrayList<BookCacheInfo> loadAll();

        public AsyncDaoResult delete(BookCacheInfo entity);

        public AsyncDaoResult update(BookCacheInfo entity);
    }
}
