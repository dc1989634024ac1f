/*
 * Keeps the in-memory model of a novel reader's bookshelf, reading history and per-book chapter
 * lists, and moves data between that model, persistent shelf storage, the content store and the
 * network task engine. Shelf entries load lazily from shelfStorage on the first getShelfBooks call
 * and reload after a user switch clears shelfLoaded. Most shelf mutators edit that list, rebuild a
 * position-sorted view through getSortedBookShelfList, and persist it with saveShelfList. Chapter
 * lists sit in a strong map with a soft-reference fallback, and listeners hear of changes through
 * message 117 on the main-thread handler. Network results come back through onNovelEvent,
 * saveBookContent and onContentSaved, while account, page and connectivity callbacks are
 * registered in the constructor.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.imagecache.support.datasource.BaseDataSubscriber;
import com.tencent.common.imagecache.support.datasource.DataSource;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.account.UserSwitchListener;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.BroadcastDispatcher;
import com.tencent.mtt.browser.engine.BroadcastObserver;
import com.tencent.mtt.browser.push.JceParser;
import com.tencent.mtt.browser.setting.manager.PublicSettingManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.window.PageEventListener;
import com.tencent.mtt.browser.window.PageEventManager;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.MTT.getNoticeInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.optBookReq;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelHostCallback;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.novel.base.engine.callback.ChapterCallback;
import com.tencent.mtt.external.novel.base.engine.ChapterLoader;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.sink.ReportSink;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.StringRes;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the novel data layer, fed by the engine, the content store, account switches, page
 * events and connectivity broadcasts, which it registers for itself on construction. Subclasses
 * supply onBooksRemoved and getGuidBooks.
 */
@SuppressLint("UseSparseArrays")
public abstract class NovelDataBaseManager implements Handler.Callback, UserSwitchListener, BroadcastObserver,
		PageEventListener, ChapterLoader, ContentSaveListener, NovelDataListener, AdCallback, NovelHostCallback {
	/**
	 * Strong chapter lists keyed by book id. getChapterList checks this map before
	 * softChapterCache, and moveChapterListToSoft only removes entries from it.
	 */
	public ConcurrentHashMap<String, ArrayList<ChapterInfo>> chapterCache = new ConcurrentHashMap();

	/**
	 * Fallback chapter lists held through SoftReference, so the collector may clear them. Once
	 * cleared, getChapterList falls through to a fresh empty list.
	 */
	public ConcurrentHashMap<String, SoftReference<ArrayList<ChapterInfo>>> softChapterCache = new ConcurrentHashMap();

	/**
	 * Receivers of onChapterChanged. addChapterListener skips duplicates, and notification runs on
	 * the main thread through message 117.
	 */
	public ArrayList<ChapterListener> chapterListeners = new ArrayList();


	/**
	 * Per book id, the boolean returned by taskManager.requestOptChaptersData. A Hashtable is used
	 * because requestChaptersData writes it from the background handler.
	 */
	public Map<String, Boolean> requestResults = new Hashtable();

	/**
	 * Chapter content keyed by bookId and serial id joined as one string, so book "b1" chapter 12
	 * is stored under "b112". updateNovelConInfo prunes it to the chapters around the reading
	 * position.
	 */
	public Map<String, ChapterContentInfo> novelInfoCache = new HashMap();

	/**
	 * Per-book state cleared when message 105 runs after a user switch. getStoredChapterNum reads
	 * chapterNum from it.
	 */
	public HashMap<String, BookState> bookStates = new HashMap();
	/**
	 * Chapter ids that checkDataIntegrity treats as free for per-chapter-priced books. The entry
	 * is removed once it has been consumed.
	 */
	protected HashMap<String, ArrayList<Integer>> pendingSerials = new HashMap();
	/**
	 * Sequence number shared by every page request of one requestOptUserBookSortDummy batch. The
	 * method increments it once per batch.
	 */
	protected int requestSeq = 100;
	/**
	 * Per book id: set to false when a content fetch of optType 0 with state flags 3 starts, and
	 * to true when non-preload content is saved or the user deletes the book.
	 */
	protected Hashtable<String, Boolean> contentReadyFlags = new Hashtable();

	/**
	 * Book ids with a task entry. Only key presence is tested in most places; onBroadcastReceiver
	 * resets the values to false when connectivity is lost.
	 */
	protected Map<String, Boolean> bookTaskExists = new HashMap();

	/**
	 * Book whose strong chapter list survives a non-forced moveChapterListToSoft.
	 */
	protected String currentBookId = "";
	protected boolean pendingFlag = false;
	protected NovelSettings readerSettings = null;
	protected NovelLoadingView bookDataHelper = null;
	/**
	 * Single list holding both shelf entries (listType 0) and history entries (listType 1). Newly
	 * added or re-opened books go to index 0.
	 */
	protected ArrayList<NovelBookInfo> shelfBooks = new ArrayList();

	/**
	 * Cleared on user switch so that the next getShelfBooks call reloads from storage.
	 */
	public boolean shelfLoaded = false;
	/**
	 * View rebuilt and cleared on every getSortedBookShelfList call. syncShelfList sends this list
	 * to the server.
	 */
	protected ArrayList<NovelBookInfo> sortedShelfBooks = new ArrayList();
	/**
	 * Set whenever shelf positions are rewritten or a non-local book is added. While true,
	 * getSortedBookShelfList persists the shelf and syncs the order.
	 */
	public boolean userSortModified = false;
	/**
	 * Per account id, the number of books imported by importGuidBooks. Counts accumulate across
	 * imports until getSyncCount reads them with a reset.
	 */
	protected HashMap<String, Integer> syncGuidBookCounts = new HashMap();
	/**
	 * Main-looper handler with this object as its Callback, so handleMessage runs on the UI
	 * thread.
	 */
	protected Handler mainHandler;
	protected final NovelContext novelContext;
	protected final NovelEngine taskManager;
	protected final SysConfigLoader dataLoader;
	protected final ShelfStorage shelfStorage;
	/**
	 * Runs on the short-task looper. requestChaptersData posts chapter restoration here to keep
	 * storage work off the main thread.
	 */
	public Handler backgroundHandler = null;

	public boolean chapterRequested = false;

	/**
	 * Open book whose fields onNovelEvent refreshes alongside the shelf copy when book info
	 * arrives.
	 */
	protected NovelBookInfo currentBook;

	protected PageHost browserContext;

	/**
	 * Merges integer collections into a stack with the smallest id on top and duplicates removed.
	 * Null collections are skipped. For {3,1} and {2,3}: combined [3,1,2,3], sorted [1,2,3,3],
	 * reversed [3,3,2,1], pushed skipping repeats gives 3,2,1 with 1 on top.
	 */
	public static Stack<Integer> mergeSortedIds(Collection<Integer>... collections) {
		ArrayList<Integer> ids = new ArrayList();
		if (collections != null) {
			for (Collection<Integer> integers : collections) {
				if (integers != null) {
					ids.addAll(integers);
				}
			}
		}
		Stack<Integer> result = new Stack();
		if (!ids.isEmpty()) {
			Collections.sort(ids);
			Collections.reverse(ids);
			for (Iterator<Integer> iterator = ids.iterator(); iterator.hasNext(); ) {
				Integer id = iterator.next();
				// After sorting, equal ids are adjacent, so comparing with the top element is
				// enough to drop repeats.
				if ((result.isEmpty()) || (!id.equals(result.peek()))) {
					result.push(id);
				}
			}
		}
		return result;
	}

	/**
	 * The handlers are created before NovelEngine and SysConfigLoader, and the listeners are
	 * registered last, so callbacks never find the handlers null.
	 */
	public NovelDataBaseManager(NovelContext context) {
		this.novelContext = context;
		this.shelfStorage = context.shelfStorage;

		mainHandler = new Handler(Looper.getMainLooper(), this);

		this.backgroundHandler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());

		this.taskManager = new NovelEngine(context, this);
		this.dataLoader = new SysConfigLoader(context, this.taskManager);
		// Message 107 is queued 8000 ms after construction. handleMessage in this class has no
		// case for it and returns false.
		Message syncMsg = Message.obtain();
		syncMsg.what = 107;
		mainHandler.sendMessageDelayed(syncMsg, 8000L);

		// An already logged-in user triggers the same import as a switch from "default_user",
		// handled by importGuidBooks through message 110.
		if (AccountManager.getInstance().isUserLoggedIn()) {
			Message msg = new Message();
			msg.what = 110;
			msg.obj = new Object[]{"default_user", AccountManager.getInstance().getCurrentUserId()};
			mainHandler.sendMessage(msg);
		}
		this.taskManager.addListener(this);

		AccountManager.getInstance().addUserSwitchListener(this);

		PageEventManager.getInstance().addPageEventListener(this);

		BroadcastDispatcher.getInstance().addBroadcastObserver(this);
	}

	/**
	 * Only runs while txwx shelf sync is on. Shelf entries with cpId 0, and cpId 18001 entries
	 * that already have a position under key 0, count as local. The remaining cpId 18001 entries
	 * are placed around them, and entries from any other cp are ignored.
	 */
	private void reorderTxwxBooks() {
		UserSettingManager settings = UserSettingManager.getInstance();
		if (settings.isTxwxShelfSync()) {
			ArrayList<NovelBookInfo> localBooks = new ArrayList();

			ArrayList<NovelBookInfo> txwxBooks = new ArrayList();

			for (NovelBookInfo info : getShelfBooks()) {
				if (info.listType == 0) {
					if (info.cpId == 0) {
						localBooks.add(info);
					} else if (info.cpId == 18001) {
						if (!info.hasPosition(0)) {
							txwxBooks.add(info);
						} else {
							localBooks.add(info);
						}
					}
				}
			}
			if ((!txwxBooks.isEmpty()) && (!localBooks.isEmpty())) {
				// When a reorder is pending, txwx books go after the highest local position. With
				// three local books at 0, 5 and 2, iNewPos starts at 3, rises to 5, and the txwx
				// books get 6 and 7; the flag is then cleared.
				if (settings.needsTxwxReorder()) {
					int iNewPos = localBooks.size();
					for (NovelBookInfo book : localBooks) {
						iNewPos = Math.max(iNewPos, book.getPosition(0));
					}
					for (NovelBookInfo book : txwxBooks) {
						book.setPosition(0, ++iNewPos);
					}
					settings.setNeedsTxwxReorder(false);
				} else {
					// Otherwise the txwx books take positions 0..n-1 and every local book shifts
					// down by n, so two txwx books push local positions 0 and 1 to 2 and 3.
					int iNewPos = 0;

					for (NovelBookInfo book : txwxBooks) {
						book.setPosition(0, iNewPos);
						iNewPos++;
					}
					for (NovelBookInfo book : localBooks) {
						book.shiftPosition(0, txwxBooks.size());
					}
				}
				// Marking the order modified makes the calling getSortedBookShelfList save and
				// sync the new positions.
				this.userSortModified = true;
				LogUtils.t("NovelDataBaseManager", "checkTxwxBookOrderInQBShelf has set mIsUserSortModify=true");
			}
		}
	}

	/**
	 * Delegates to the content store, passing the book's current in-memory chapter list.
	 */
	public int requestBookContent(String bookId, int sNewCpId, int nNewBookUCBid, int nUnit) {
		return getNovelContext().getContentStore().computeContentRequest(bookId, sNewCpId, nNewBookUCBid, nUnit,
				getChapterList(bookId));
	}

	/**
	 * How many of the count chapters from startId on have their content stored.
	 */
	public int getCachedChapterCount(String bookId, int startId, int serialNum, int count) {
		return count - getNovelContext().getContentStore().computeContentRequest(bookId, 0, startId, count,
				getChapterList(bookId));
	}

	/**
	 * Builds the stack of chapter ids to fetch and passes it to requestContentWithStack. Local
	 * books return 0 without a request.
	 */
	public int requestOptContents(String bookId, int userCpId, int payMode, int startId, int count, int serialNum,
								   int optType, String optUrl, int getType,
								   int readerId, String desFrom, String sortLevel, boolean forRead, boolean contentOffline, Stack<Integer> optAdds) {
		if (NovelBookInfo.isLocalBookId(bookId)) {
			return 0;
		}
		LogUtils.t("NovelDataBaseManager", "requestOptContents() bookId[" + bookId + "] userCpId[" + userCpId + "] startId[" + startId + "] count[" + count + "] serialNum[" + serialNum + "] optType[" + optType + "] contentOffline[" + contentOffline + "]");

		ArrayList<Integer> nSerialIDS = new ArrayList();
		int iNewUnit = count;
		// The window is capped at the last known chapter. With startId 48, count 5 and serialNum
		// 50, iNewUnit is min(3, 5) = 3 and the ids are 50, 49 and 48. A serialNum of 0 or below
		// startId leaves the full count.
		if ((serialNum != 0) && (serialNum >= startId)) {
			iNewUnit = Math.min(serialNum - startId + 1, count);
		}
		for (int idx = startId + iNewUnit - 1; idx >= startId; idx--) {
			nSerialIDS.add(Integer.valueOf(idx));
		}
		if ((optAdds != null) && (!optAdds.isEmpty())) {
			for (Integer item : optAdds) {
				// Extra ids are merged only if they do not lie after startId.
				if (item.intValue() <= startId) {
					nSerialIDS.add(item);
				}
			}
		}
		// Sorting and deduplication leave startId or a smaller extra id on top. An empty stack,
		// for example from count 0, returns 0 because the next call peeks the stack.
		Stack<Integer> stack = mergeSortedIds(new Collection[]{nSerialIDS});
		if (stack.isEmpty()) {
			return 0;
		}
		if ((optType == 0) &&
				(NovelEngine.hasStateFlags(Integer.valueOf(getType), 3))) {
			// Clears the ready flag so that waiters see the content as pending until
			// onContentSaved sets it again.
			this.contentReadyFlags.put(bookId, Boolean.valueOf(false));
		}
		// Arguments map by position onto requestContentWithStack's differently named parameters,
		// with null for cacheMayFree.
		return requestContentWithStack(bookId, userCpId, payMode, stack, optType, optUrl, getType, readerId, desFrom, sortLevel, forRead, null, contentOffline);
	}

	public int requestContentWithStack(String sBookID, int sCpID, int payMode, Stack<Integer> nSerialIDStack, int iSortLevel, String sOuterURL, int iSourceType, int iContentType, String sChapterType,
									   String sReqReason, boolean bForRead, ArrayList<BookCacheInfo> cacheMayFree, boolean sync) {
		// peek supplies the first chapter id, so the stack must be non-empty. A payMode of 1
		// becomes the boolean true.
		return this.taskManager.requestOptContent(sBookID, sCpID, payMode == 1, nSerialIDStack.peek().intValue(), nSerialIDStack, iSortLevel, sOuterURL, iSourceType, iContentType, sChapterType,
				sReqReason, bForRead, cacheMayFree, sync);
	}

	/**
	 * Reads the import count for the current account, or 0 when none is recorded. With bReset the
	 * entry is removed after reading.
	 */
	public int getSyncCount(boolean bReset) {
		String guid = AccountManager.getInstance().getCurrentUserId();
		int nCount = 0;
		if (this.syncGuidBookCounts.containsKey(guid)) {
			Integer count = this.syncGuidBookCounts.get(guid);
			if (bReset) {
				this.syncGuidBookCounts.remove(guid);
			}
			nCount = count.intValue();
		}
		return nCount;
	}

	/**
	 * With a null callback the content loads synchronously, runs through onContentLoaded and is
	 * returned. With a callback the load is asynchronous, the method returns null, and the result
	 * reaches the caller only through the callback.
	 */
	public ChapterContentInfo getNovelContent(final int id,
											   final NovelBookInfo novelInfo, final boolean getConFromNet, final int optType,
											   String serialUrl, final int getType, final int readerId,
											   final boolean payByUser, final boolean isFromEndPage, final boolean preferOffline, final ResultCallback callback) {
		LogUtils.t("NovelDataBaseManager", "novelpiling getNovelContent() novelInfo:" + novelInfo);
		LogUtils.t("NovelDataBaseManager", "novelpiling getNovelContent() id:" + id + ",getConFromNet:" + getConFromNet + ",optType:" + optType + ",serialUrl:" + serialUrl + ",getType:" + getType + ",readerId:" + readerId + ",payByUser:" + payByUser + ",isFromEndPage:" + isFromEndPage + ",callback:" + callback);

		boolean networkConnected = Apn.isNetworkConnected();
		BookCacheInfo cacheInfo = getNovelContext().getCacheManager().findCacheInfo(novelInfo.bookId);

		// Offline mode needs all of: cache info, no network, content format 0, status 3, and id
		// within finishTotal. With finishTotal 120, chapter 121 is not offline-available and gets
		// no placeholder.
		final boolean offlineAvail = (cacheInfo != null) && (!networkConnected) && (novelInfo.contentFormat == 0) && (id <= cacheInfo.finishTotal) && (cacheInfo.status == 3);

		// logQualityReport implies offlineAvail, so the report record exists exactly when offline
		// mode applies.
		final boolean logQualityReport = (preferOffline & offlineAvail);

		final QualityReport reportSink = (offlineAvail | logQualityReport) ? new QualityReport(getNovelContext().reportTag, 3, novelInfo.bookId + "-" + id).createRecord(novelInfo.bookId, id, novelInfo.contentFormat) : null;

		// Shared by the sync and async paths. The caller's callback gets the stored item, or in
		// offline mode the placeholder built below when nothing is stored.
		ResultCallback onContentLoaded = new ResultCallback() {
			@Override
			public void onResult(Object item) {
				LogUtils.t("NovelDataBaseManager", "getNovelContent.async(" + item + ")+," + id + "," + novelInfo.bookId + " +++++++");
				ChapterContentInfo cacheInfo = null;
				if ((item instanceof ChapterContentInfo)) {
					cacheInfo = (ChapterContentInfo) item;
				}

				LogUtils.t("NovelDataBaseManager", "novelpiling getNovelContent() cacheInfo:" + cacheInfo);

				// A network fetch of one chapter starts when stored content is missing, empty,
				// invalid or rejected by isBookAllowed, and only if getConFromNet. The book's pay
				// mode is replaced by 0 when the user pays.
				if (((cacheInfo == null) || TextUtils.isEmpty(cacheInfo.content) || !cacheInfo.valid || !isBookAllowed(cacheInfo.content)) && (getConFromNet)) {
					LogUtils.t("NovelDataBaseManager", "getNovelContent step 2");
					requestOptContents(novelInfo.bookId, novelInfo.cpId, payByUser ? 0 : novelInfo.payMode, id, 1, novelInfo.serialCount, optType, "", getType, readerId, "", "", isFromEndPage, false, null);
				}

				ChapterInfo chapterInfo = null;
				// With preferOffline, chapter metadata is looked up early so the placeholder can
				// reuse it.
				if ((preferOffline) && (cacheInfo == null)) {
					chapterInfo = loadCachedChapter(novelInfo.bookId, id);
				}
				if (offlineAvail) {
					if (cacheInfo == null) {
						LogUtils.t("NovelDataBaseManager", "getNovelContent step 3 cacheInfo == null");

						// Nothing is stored, so a placeholder carrying the id and book name stands
						// in. Its text is the offline-no-content string.
						ChapterContentInfo placeholder = new ChapterContentInfo();
						placeholder.serialId = id;
						placeholder.serialName = novelInfo.bookName;
						placeholder.content = ResourceUtils.getString(StringRes.offlineNoContent);

						if (chapterInfo == null) {
							chapterInfo = loadCachedChapter(novelInfo.bookId, id);
						}

						if (chapterInfo != null) {
							if (!TextUtils.isEmpty(chapterInfo.serialName)) {
								placeholder.serialName = chapterInfo.serialName;
							}
							if (chapterInfo.contentSize > 0) {
								placeholder.contentSize = chapterInfo.contentSize;
							}
						}

						// Falls back to the size recorded in the content store when the chapter
						// list gave none.
						if (placeholder.contentSize == 0) {
							Integer storedSize = getNovelContext().getContentStore().getContentSize(novelInfo.bookId, id);
							if ((storedSize != null) && (storedSize.intValue() > 0)) {
								placeholder.contentSize = storedSize.intValue();
							}
						}

						// When the store does not hold content of that size, the text switches to
						// the not-downloaded string.
						if (!getNovelContext().getContentStore().hasContent(novelInfo.bookId, id, placeholder.contentSize)) {
							placeholder.content = ResourceUtils.getString(StringRes.offlineNotDownloaded);
						}

						if (reportSink != null) {
							// The placeholder outcome is reported with "0". Real stored content
							// below is reported with "1" plus a short description.
							reportSink.setSerialChapter(placeholder).finish("0");
						}
						item = placeholder;
					} else if (reportSink != null) {
						String ext_msg = DebugFormat.describeArrayTrimmed(new Object[]{DebugFormat.truncateValue(cacheInfo.content, 10), Integer.valueOf(cacheInfo.serialId), Integer.valueOf(cacheInfo.contentSize), cacheInfo.serialName, Integer.valueOf(cacheInfo.wordCount), Long.valueOf(cacheInfo.updateTime)}, true);

						// Chapter details are attached only when the loaded item is the requested
						// chapter.
						if (id == cacheInfo.serialId) {
							reportSink.setSerialChapter(cacheInfo);
						}

						reportSink.setParam("ext_msg", ext_msg).finish("1");
					}

				} else if (reportSink != null) {
					// Outside offline mode the record is cancelled rather than finished.
					reportSink.cancel();
				}

				LogUtils.t("NovelDataBaseManager", "getNovelContent.async -------");
				if (callback != null) {
					callback.onResult(item);
				}
			}
		};
		ChapterContentInfo loadedContent = null;
		if (callback == null) {
			loadedContent = getNovelContext().getContentStore().loadContent(novelInfo.bookId, id, null);

			onContentLoaded.onResult(loadedContent);
		} else {
			getNovelContext().getContentStore().loadContent(novelInfo.bookId, id, onContentLoaded);
		}

		LogUtils.t("NovelDataBaseManager", "novelpiling getNovelContent() done:");
		return loadedContent;
	}

	/**
	 * Looks up the key format used by updateNovelConInfo. Absent keys give null.
	 */
	public ChapterContentInfo getNovelConInfo(String bookId, int serialid) {
		LogUtils.t("NovelDataBaseManager", "getNovelConInfo :" + bookId + "," + serialid);
		if (this.novelInfoCache.containsKey(bookId + serialid)) {
			return this.novelInfoCache.get(bookId + serialid);
		}
		return null;
	}


	/**
	 * Builds a new shelf entry from server data. bookDetail.cover and readRecord are dereferenced
	 * without checks, so they must be present.
	 */
	protected NovelBookInfo createShelfInfo(UserBookInfo userInfo, int shelfCpId) {
		NovelBookInfo add_info = new NovelBookInfo();

		add_info.bookId = userInfo.bookDetail.bookId;
		add_info.bookName = userInfo.bookDetail.bookName;
		add_info.author = userInfo.bookDetail.author;
		add_info.category = userInfo.bookDetail.category;
		add_info.posterUrl = userInfo.bookDetail.posterUrl;
		add_info.intro = userInfo.bookDetail.intro;
		add_info.status = userInfo.bookDetail.status;
		add_info.wordCount = userInfo.bookDetail.wordCount;
		add_info.latestSerialName = userInfo.bookDetail.latestSerialName;
		add_info.latestSerialId = userInfo.bookDetail.latestSerialId;
		add_info.updateTime = userInfo.bookDetail.updateTime;
		add_info.tags = userInfo.bookDetail.tags;
		add_info.keywords = userInfo.bookDetail.keywords;
		add_info.originalPrice = userInfo.bookDetail.originalPrice;

		add_info.price = userInfo.bookDetail.price;
		add_info.bookUrl = userInfo.bookDetail.bookUrl;
		add_info.serialCount = userInfo.bookDetail.serialCount;

		add_info.coverUrl = userInfo.bookDetail.cover.url;
		add_info.coverSmallUrl = userInfo.bookDetail.cover.smallUrl;
		add_info.coverLargeUrl = userInfo.bookDetail.cover.largeUrl;

		add_info.bookType = userInfo.bookDetail.bookType;

		add_info.readSerialId = userInfo.readRecord.readSerialId;
		add_info.readSerialName = userInfo.readRecord.readSerialName;

		add_info.readPercent = userInfo.readRecord.readPercent;
		add_info.readTime = userInfo.readRecord.readTime;

		// The server position is stored under the shelfCpId key, so each shelf keeps its own
		// ordering.
		add_info.setPosition(shelfCpId, userInfo.readRecord.shelfPosition);
		add_info.readOffset = userInfo.readRecord.readOffset;

		add_info.listType = 0;

		add_info.serverUpdateTime = userInfo.bookDetail.serverUpdateTime;
		// Last check time starts equal to the server update time.
		add_info.lastCheckTime = userInfo.bookDetail.serverUpdateTime;

		add_info.cpId = userInfo.cpId;
		if (userInfo.bookDetail.formatInfo != null) {
			add_info.contentFormat = userInfo.bookDetail.formatInfo.formatType;
			add_info.formatParam = userInfo.bookDetail.formatInfo.formatParam;
		}
		if (userInfo.bookDetail.payInfo != null) {
			add_info.monthlyPrice = userInfo.bookDetail.payInfo.monthlyPrice;
			add_info.chapterPrice = userInfo.bookDetail.payInfo.chapterPrice;
			add_info.payStatus = userInfo.bookDetail.payInfo.payStatus;
			add_info.maxNum = userInfo.bookDetail.payInfo.maxNum;
			LogUtils.t("NovelDataBaseManager", "2 max num" + userInfo.bookDetail.payInfo.maxNum);
			// Pay type 2 when the monthly price is positive, else 1 when the chapter price is
			// positive, else 0. It is set only when payInfo exists.
			if ((add_info.monthlyPrice != null) && (add_info.monthlyPrice.longValue() > 0L)) {
				add_info.payType = 2;
			} else if ((add_info.chapterPrice != null) && (add_info.chapterPrice.longValue() > 0L)) {
				add_info.payType = 1;
			} else {
				add_info.payType = 0;
			}
		}
		add_info.promotionFlag = userInfo.bookDetail.promotionFlag;
		add_info.channelId = userInfo.bookDetail.channelId;
		add_info.channelName = userInfo.bookDetail.channelName;
		// priceInfo, when present, overrides the price and originalPrice copied from bookDetail
		// above.
		if (userInfo.bookDetail.priceInfo != null) {
			add_info.priceType = userInfo.bookDetail.priceInfo.priceType;
			add_info.price = userInfo.bookDetail.priceInfo.price;
			add_info.originalPrice = userInfo.bookDetail.priceInfo.originalPrice;
		}
		if (add_info.isFinished()) {
			add_info.completedMark = 1;
		}

		LogUtils.t("NovelDataBaseManager", "createShelfInfo: " + add_info.bookName + ", " + add_info.bookId + ", srccp_" + add_info.cpId + ", pos[+" + shelfCpId + "=" + userInfo.readRecord.shelfPosition + "] readserialname=" + add_info.readSerialName);

		return add_info;
	}

	/**
	 * The from argument controls txwx matching: 1 always includes it, 2 follows the user setting,
	 * and 3 or any other value excludes it. An empty bookId returns null without searching.
	 */
	public NovelBookInfo findShelfBook(NovelBookInfo searchBook, int searchType, int from) {
		if (TextUtils.isEmpty(searchBook.bookId)) {
			return null;
		}

		boolean bTxwxSyncSearch = false;
		if (from != 3) {
			if (from == 1) {
				bTxwxSyncSearch = true;
			}
			if (from == 2) {
				bTxwxSyncSearch = UserSettingManager.getInstance().isTxwxShelfSync();
			}
		}
		return searchBook.findIn(getShelfBooks(), searchType, bTxwxSyncSearch);
	}

	public NovelBookInfo findShelfBookById(String strBookID, int searchType, int cpId) {
		NovelBookInfo searchBook = new NovelBookInfo(strBookID, cpId);

		// appType 0 maps to from 0 and any other appType to 3, and both make findShelfBook search
		// without txwx matching.
		int from = getNovelContext().appType == 0 ? 0 : 3;

		return findShelfBook(searchBook, searchType, from);
	}

	/**
	 * Never returns null. It returns the live cached list, so callers that add to it change the
	 * cache. When neither map has the book it returns a fresh empty list that is not stored.
	 */
	public ArrayList<ChapterInfo> getChapterList(String bookId) {
		LogUtils.t("NovelDataBaseManager", "getChapters bookId:" + bookId + "," + this.chapterCache.containsKey(bookId));
		ArrayList chapterinfos = new ArrayList();

		if ((this.chapterCache.containsKey(bookId)) && (this.chapterCache.get(bookId) != null)) {
			chapterinfos = this.chapterCache.get(bookId);
		} else if (this.softChapterCache.containsKey(bookId)) {
			SoftReference<ArrayList<ChapterInfo>> softListRefence = this.softChapterCache.get(bookId);
			if ((softListRefence != null) && (softListRefence.get() != null)) {
				chapterinfos = softListRefence.get();
			}
		}

		return chapterinfos;
	}

	@Override
	public ArrayList<ChapterInfo> getChapterList(String id, Boolean force, Boolean fromMemory, boolean bySync, boolean useCache) {
		LogUtils.t("NovelDataBaseManager", "getChapters:" + id + "," + force + "," + bySync + "," + useCache + "," + fromMemory);
		ArrayList<ChapterInfo> chapterinfos = null;

		if (force.booleanValue()) {
			chapterinfos = getChapterList(id);
		} else {
			chapterinfos = getNovelContext().getContentStore().loadChapters(id);

			if (fromMemory.booleanValue()) {
				updateChapterList(id, chapterinfos, bySync, useCache);
			}
		}

		return chapterinfos;
	}

	@Override
	public Hashtable<String, Boolean> getContentReadyFlags() {
		return this.contentReadyFlags;
	}

	/**
	 * Clears the 's' notice flag for the cp. Event 47 with data false is dispatched only if the
	 * flag had been set.
	 */
	public void onNoticeFlagChange(byte cpId) {
		boolean bUpdate = false;
		NovelSettings settings = getNovelContext().settings;
		if (settings.getNotice(cpId, 's') != 0) {
			bUpdate = true;
		}
		settings.setNotice(cpId, 's', 0);
		if (bUpdate) {
			NovelEvent novelEvent = new NovelEvent(true, 47);
			novelEvent.data = Boolean.valueOf(false);
			this.taskManager.dispatchEvent(novelEvent);
		}
	}

	/**
	 * Sorts by position under key nOptCode, then makes positions strictly increasing. A book below
	 * the running floor is raised to it, and the floor becomes max(floor, position)+1, so
	 * positions 0,0,3,3 become 0,1,3,4.
	 */
	protected void sortShelfList(int nOptCode) {
		Comparator comparator = null;

		comparator = new ShelfComparator(nOptCode);
		boolean bSetPos = false;
		int nPosFlag = 0;
		if (this.sortedShelfBooks != null) {
			if ((this.sortedShelfBooks != null) && (comparator != null)) {
				Collections.sort(this.sortedShelfBooks, comparator);
			}
			for (NovelBookInfo shelfInfo : this.sortedShelfBooks) {
				int nPosId = nOptCode;
				int position = shelfInfo.getPosition(nPosId);
				LogUtils.t("NovelDataBaseManager", "sortShelfList(" + nPosId + ") [" + nPosFlag + "/" + this.sortedShelfBooks.size() + "] " + shelfInfo.bookName + "," + shelfInfo.bookId + ",srcCp_" + shelfInfo.cpId + ",pos_" + position + "->" + nPosFlag);
				if (position < nPosFlag) {
					shelfInfo.setPosition(nPosId, nPosFlag);
					bSetPos = true;
				}
				nPosFlag = Math.max(nPosFlag, position) + 1;
			}
			// A changed position needs a second sort and marks the order modified so the caller
			// persists and syncs it.
			if (bSetPos) {
				if ((this.sortedShelfBooks != null) && (comparator != null)) {
					Collections.sort(this.sortedShelfBooks, comparator);
				}
				this.userSortModified = true;
				LogUtils.t("NovelDataBaseManager", "sortShelfList(shelfCpId=" + nOptCode + ") has set mIsUserSortModify=true");
			}
		}
	}

	public void updateBookInfoRemote(int cpId, String bookId, String userName, String bookName, String coverUrl, String filter) {
		// The local-id test is applied to filter rather than bookId.
		if (!NovelBookInfo.isLocalBookId(filter)) {
			this.taskManager.requestUserChapterReport(cpId, bookId, userName, bookName,
					coverUrl, filter);
		}
	}

	public void sendMessage(Message msg) {
		if (mainHandler != null) {
			mainHandler.sendMessage(msg);
		}
	}

	/**
	 * Forwards the selected page's url to the novel page manager.
	 */
	public void onPageSelected(BrowserPage page) {
		getNovelContext().getNovelPageManager().onPageUrlChanged(page.getUrl(), "", true, true, true);
	}

	public void onPageDeselected(BrowserPage unselectedPage) {
	}

	public void onPageChanged(BrowserPage page, boolean sameUrl) {
	}

	/**
	 * Merges a server shelf into the local one for the cp ids in cpArray, assigning positions
	 * under key nCpId. A null response or book list returns at once. iRtn 1 returns before any
	 * flag is stored, and an empty book list returns after only the shelf sync flag is stored.
	 */
	protected void updateDataFromServer(GetShelfDataRsp stUserBookInfo, Integer[] cpArray, int nCpId) {
		if ((stUserBookInfo == null) || (stUserBookInfo.vecBookInfo == null)) {
			return;
		}
		LogUtils.t("NovelDataBaseManager", "updateDataFromServer: iRtn=" + stUserBookInfo.iRtn + ", vecBookInfo.size=" + stUserBookInfo.vecBookInfo.size() + ", cpidArray=" + Arrays.deepToString(cpArray) + ", shelfCpId=" + nCpId);
		if (stUserBookInfo.iRtn == 1) {
			return;
		}
		UserSettingManager settings = UserSettingManager.getInstance();

		settings.setShelfSyncFlag(stUserBookInfo.shelfSyncFlag);

		if (stUserBookInfo.vecBookInfo.isEmpty()) {
			return;
		}
		// The old list is snapshotted before clearing so that entries can be reused or carried
		// over. The shelf is then rebuilt from scratch.
		ArrayList<NovelBookInfo> oldList = (ArrayList) getShelfBooks().clone();

		getShelfBooks().clear();

		List<Integer> cpListCond = Arrays.asList(cpArray);

		ArrayList<NovelBookInfo> localBooks = new ArrayList();
		for (NovelBookInfo shelfInfo : oldList) {
			if ((shelfInfo.listType == 0) &&
					(cpListCond.contains(shelfInfo.cpId))) {
				localBooks.add(shelfInfo);
			}
		}
		// Both sides are sorted by position so the loop below can merge them like two ordered
		// sequences.
		Collections.sort(localBooks, new ShelfComparator(nCpId));

		ArrayList<UserBookInfo> serverBooks = new ArrayList();
		for (UserBookInfo bookInfo : stUserBookInfo.vecBookInfo) {
			if (cpListCond.contains(bookInfo.cpId)) {
				serverBooks.add(bookInfo);
			}
		}
		Collections.sort(serverBooks, new ShelfComparator(nCpId));
		int iLocalIndex = 0;
		int iRemoteIndex = 0;
		int iNewPos = 0;
		while ((iLocalIndex < localBooks.size()) || (iRemoteIndex < serverBooks.size())) {
			// 1: keep or drop a local entry, 2: update a matching entry, 3: add a server book, 4: skip a duplicate
			int iAction;
			// After the server list runs out, remaining local entries take consecutive positions
			// after the last server position: if that was 7, they get 8, 9 and so on.
			if (iRemoteIndex >= serverBooks.size()) {
				iNewPos++;
				iAction = 1;
			} else {
				UserBookInfo userInfo = serverBooks.get(iRemoteIndex);

				NovelBookInfo keyInfo = new NovelBookInfo(userInfo.bookDetail.bookId, userInfo.cpId);
				// While server books remain, the next server position is used, so a kept local
				// book shares it with the following server book and ShelfComparator's local-first
				// tie-break orders them.
				iNewPos = userInfo.readRecord.shelfPosition;
				// Checked against the rebuilt shelf, so a second server entry for a book already
				// placed is skipped.
				if (keyInfo.findIn(getShelfBooks(), 2, false) != null) {
					iAction = 4;
				} else if (iLocalIndex >= localBooks.size()) {
					iAction = 3;
				} else {
					NovelBookInfo book = localBooks.get(iLocalIndex);
					if (keyInfo.matches(book, false)) {
						iAction = 2;
					} else {
						// If the server book appears later in the local list, the local head is
						// consumed first so the merge can advance to the match.
						NovelBookInfo laterInfo = keyInfo.findIn(localBooks.subList(iLocalIndex, localBooks.size()), 2, false);
						if (laterInfo != null) {
							iAction = 1;
						} else if (NovelBookInfo.isLocalBookId(book.bookId)) {
							iAction = 1;
						} else {
							iAction = 3;
						}
					}
				}
			}
			switch (iAction) {
				case 1: {
					NovelBookInfo book = localBooks.get(iLocalIndex);
					// Local-id books are re-added with the new position. Other local entries
					// absent from the server at this point are simply not re-added, which removes
					// them from the shelf.
					if (NovelBookInfo.isLocalBookId(book.bookId)) {
						book.setPosition(nCpId, iNewPos);
						getShelfBooks().add(book);
						LogUtils.t("NovelDataBaseManager", "#" + iNewPos + " 保留已有的本地书 " + book);
					} else {
						LogUtils.t("NovelDataBaseManager", "#" + iNewPos + " 发现删除/移动的书 " + book);
					}
					iLocalIndex++;
					break;
				}
				case 2: {
					NovelBookInfo book = localBooks.get(iLocalIndex);

					updateShelfInfo(book, serverBooks.get(iRemoteIndex), nCpId, stUserBookInfo.progressSyncFlag);
					book.setPosition(nCpId, iNewPos);
					getShelfBooks().add(book);
					LogUtils.t("NovelDataBaseManager", "#" + iNewPos + " 更新已有书信息 " + book);
					iLocalIndex++;
					iRemoteIndex++;
					break;
				}
				case 3: {
					UserBookInfo userInfo = serverBooks.get(iRemoteIndex);
					NovelBookInfo book = new NovelBookInfo(userInfo.bookDetail.bookId, userInfo.cpId);

					// Reuses the old object when the book was on the shelf under another list type
					// or cp, keeping its local fields. Otherwise a new entry is built.
					NovelBookInfo sourced = book.findIn(oldList, 2, false);
					if (sourced == null) {
						book = createShelfInfo(userInfo, nCpId);
					} else {
						book = sourced;
						updateShelfInfo(book, userInfo, nCpId, stUserBookInfo.progressSyncFlag);
					}
					book.listType = 0;
					book.setPosition(nCpId, iNewPos);
					getShelfBooks().add(book);
					LogUtils.t("NovelDataBaseManager", "#" + iNewPos + " 发现新书/移动的书 " + book);
					iRemoteIndex++;
					break;
				}
				case 4: {
					UserBookInfo userInfo = serverBooks.get(iRemoteIndex);
					NovelBookInfo dupBook = new NovelBookInfo(userInfo.bookDetail.bookId, userInfo.cpId);

					LogUtils.t("NovelDataBaseManager", "#" + iNewPos + " 后台下发了重复的书 " + dupBook);
					iRemoteIndex++;
					break;
				}
				default:
					break;
			}
		}
		// History entries, and shelf entries outside the cp list, are carried over unchanged after
		// the merged ones.
		for (NovelBookInfo unchkInfo : oldList) {
			if (unchkInfo.listType == 1) {
				getShelfBooks().add(unchkInfo);
			}

			if (unchkInfo.listType == 0) {
				if (!cpListCond.contains(unchkInfo.cpId)) {
					getShelfBooks().add(unchkInfo);
				}
			}
		}
		// Persists the rebuilt list. The shelf notice is delivered only if the sorted shelf for
		// nCpId ends up non-empty.
		saveShelfList(2);

		settings.setProgressSyncFlag(stUserBookInfo.progressSyncFlag);

		ArrayList<NovelBookInfo> shelfList = getSortedBookShelfList(nCpId);
		if ((shelfList != null) && (shelfList.size() > 0)) {
			getNovelContext().shelfNotifier.onShelfSynced(stUserBookInfo.shelfNotice);
		}
	}

	/**
	 * queueDone is true only for a non-null empty serial stack. It is passed to the store only
	 * with the last item, which is flagged as last.
	 */
	protected void saveBookContent(OptContentRsp stOptCon, BookRequestContext data, int iUpdateRecord) {
		// Saves every chapter in the response through the content store; failures found in
		// errorCodes are reported but do not stop the saves.
		LogUtils.t("NovelDataBaseManager", "SaveBookContent online:" + iUpdateRecord);
		Stack nSerialIDS = data.extra.serialStack;

		boolean queueDone = false;
		if ((nSerialIDS != null) && (nSerialIDS.size() <= 0)) {
			queueDone = true;
		}
		LogUtils.t("NovelDataBaseManager", "SaveBookContent online:" + queueDone);

		new QualityReport(getNovelContext().reportTag, 7, data.bookId).getSink()
				.report(10, new Object[]{Boolean.valueOf(queueDone), Integer.valueOf(stOptCon.contents.size())});

		ArrayList<BookSerialContent> bookList = stOptCon.contents;

		// Scans per-item error codes in step with contents and stops at the first failing code.
		// Codes 0, 3, 4, 5 and 6 count as success.
		if (stOptCon.errorCodes != null) {
			for (int iSerailIndex = 0; iSerailIndex < stOptCon.errorCodes.size(); iSerailIndex++) {
				Integer iItemErrCode = stOptCon.errorCodes.get(iSerailIndex);
				BookSerialContent itemCon = bookList.get(iSerailIndex);
				// Uses the anchor's serial id when it is positive, else the serial id of the
				// original request.
				int itemSerialId = (itemCon != null) && (itemCon.bookInfo != null) && (itemCon.bookInfo.stAnchor != null) && (itemCon.bookInfo.stAnchor.serialId > 0)
						? itemCon.bookInfo.stAnchor.serialId : data.serialId;
				boolean bFailed;
				switch (iItemErrCode.intValue()) {
					case 0:
					case 3:
					case 4:
					case 5:
					case 6:
						bFailed = false;
						break;
					default:
						new QualityReport(getNovelContext().reportTag, 2, data.bookId + "-" + data.serialId).setErrorCode("17").setErrorDetail(iItemErrCode.toString());
						new QualityReport(getNovelContext().reportTag, 4, data.bookId + "-" + data.serialId).setErrorCode("17").setChapterFromBook(Integer.valueOf(itemSerialId), this).setErrorDetail(iItemErrCode.toString());

						new QualityReport(getNovelContext().reportTag, 7, stOptCon.bookId).setErrorCode("26").setSerialInfo(itemCon).setErrorDetail(iItemErrCode.toString()).finish("0");
						bFailed = true;
						break;
				}
				if (bFailed) {
					break;
				}
			}
		}
		for (int iIndex = 0; iIndex < bookList.size(); iIndex++) {
			BookSerialContent curBookCon = bookList.get(iIndex);
			ChapterContentInfo conInfo = null;
			if (curBookCon != null) {
				// Null items still reach saveContent below with a null conInfo. The failure is
				// reported only when iUpdateRecord is 1.
				conInfo = NovelUtils.convertServerData(curBookCon, stOptCon.bookId, iUpdateRecord);
			}

			if ((conInfo == null) || (conInfo.content == null)) {
				if (iUpdateRecord == 1) {
					new NovelErrorReporter(data.bookId).setErrorCode(Integer.valueOf(21)).setDetail("con=null").report("fail");
					QualityReport dbReport = new QualityReport(getNovelContext().reportTag, 7, data.bookId);
					if (curBookCon == null) {
						dbReport.setChapterFromBook(Integer.valueOf(data.serialId), this);
					} else {
						dbReport.setSerialInfo(curBookCon);
					}
					dbReport.setErrorCode("22").setErrorDetail("con=null").finish("0");
				}
			} else {
				// Logs at most the first 10 characters of the content.
				int len = 10 < conInfo.content.length() ? 10 : conInfo.content.length();
				LogUtils.t("NovelDataBaseManager", "SaveBookContent " + conInfo.content.substring(0, len) + ", mSerialID=" + conInfo.serialId);
			}

			// The save is marked as the last one for the final index, and queueDone is passed only
			// with that final item.
			getNovelContext().getContentStore().saveContent(stOptCon.bookId, conInfo, iUpdateRecord == 1, this,
					data.cpId, data.flags, data.contentType, data.requestReason, queueDone && iIndex == bookList.size() - 1, iIndex == bookList.size() - 1, Integer.valueOf(data.book.contentFormat));
		}
	}

	@Override
	public void onContentSaved(ContentSaveEvent event) {
		LogUtils.t("NovelDataBaseManager", "onContentSaved:");
		if (!event.fromPreload) {
			this.contentReadyFlags.put(event.bookId, Boolean.valueOf(true));
		}
		Message msg = new Message();
		msg.what = 104;
		msg.obj = event;
		mainHandler.sendMessage(msg);
	}

	@Override
	public void onNovelEvent(NovelEvent optInfo) {
		boolean bFinish = false;
		// Type 11: each returned book that is on the shelf is refreshed with flag 0, so its
		// reading progress is kept, persisted, and mirrored into currentBook when it is the open
		// book.
		if (optInfo.type == 11) {
			if ((optInfo.data instanceof GetInfoDataRsp)) {
				GetInfoDataRsp stInfoDataRsp = (GetInfoDataRsp) optInfo.data;
				Map<String, UserBookInfo> booksMap = stInfoDataRsp.infoMap;
				if ((booksMap != null) && (!booksMap.isEmpty())) {
					for (String key : booksMap.keySet()) {
						UserBookInfo bookInfo = booksMap.get(key);
						if (bookInfo != null) {
							NovelBookInfo bookShelfInfo = findShelfBookById(bookInfo.bookDetail.bookId, 2, optInfo.userCpId);

							if (bookShelfInfo != null) {
								updateShelfInfo(bookShelfInfo, bookInfo, optInfo.userCpId, 0);
								this.shelfStorage.update(bookShelfInfo);

								if ((this.currentBook != null) && (this.currentBook.bookId.equals(bookInfo.bookDetail.bookId))) {
									updateShelfInfo(this.currentBook, bookInfo, optInfo.userCpId, 0);
								}
							}
						}
					}
				}
			}
		} else if (optInfo.type == 14) {
			// Type 14 success with subType 7 sets needServerProgress, so the next updateShelfInfo
			// with a positive flag takes the server's reading position.
			if ((optInfo.success) && (optInfo.subType == 7)) {
				NovelBookInfo bookInfo = findShelfBookById(optInfo.bookId, 0, optInfo.userCpId);

				if (bookInfo != null) {
					bookInfo.needServerProgress = 1;
				}
			}
		} else if (optInfo.type == 35) {
			// Type 35 failure: the request payload is parsed for its book id and stored as a
			// pending operation together with the raw payload.
			if (!optInfo.success) {
				if ((optInfo.requestContext != null) && (optInfo.requestContext.cmdReq != null)) {
					if (optInfo.requestContext.cmdReq.data != null) {
						optBookReq req = (optBookReq) JceParser.parse(optBookReq.class, optInfo.requestContext.cmdReq.data);
						if (req != null) {
							NovelChapter bookInfo = new NovelChapter();
							bookInfo.bookId = req.bookId;
							bookInfo.createTime = System.currentTimeMillis();
							bookInfo.requestData = optInfo.requestContext.cmdReq.data;
							this.shelfStorage.addPendingOp(bookInfo);
						}
					}
				}
			}
		} else if (optInfo.type == 47) {
			if ((optInfo.data instanceof getNoticeInfoRsp)) {
				getNoticeInfoRsp rsp = (getNoticeInfoRsp) optInfo.data;
				// Type 47: index 0 is a placeholder so that notice slots 1 to 3 line up with the
				// stored notice keys.
				Integer[] noticeInfos = {Integer.valueOf(0), Integer.valueOf(rsp.firstNoticeVersion),
						Integer.valueOf(rsp.secondNoticeVersion), Integer.valueOf(rsp.thirdNoticeVersion)};

				String[][] flags = {{null, "AKH52", "AKH53", "AKH54"},
						{null, "AKH52", "AKP62", "AKP63"}};

				LogUtils.t("NovelDataBaseManager", "notice_info=" + Arrays.deepToString(noticeInfos));

				NovelSettings settings = getNovelContext().settings;

				// A slot whose stored version is lower takes the new version, sets its 's' flag
				// and logs a stat action chosen by appType row and slot, so appType must be 0 or
				// 1.
				for (byte i = 1; i < noticeInfos.length; i = (byte) (i + 1)) {
					int nNoticeValue = settings.getNotice(i, 'v');
					int nNewValue = noticeInfos[i].intValue();


					if (nNoticeValue < nNewValue) {
						settings.setNotice(i, 'v', nNewValue);
						settings.setNotice(i, 's', 1);

						StatManager.getInstance().userAction(flags[getNovelContext().appType][i]);
						bFinish = true;
					}
				}

				// Any raised flag dispatches event 47 with true. onNoticeFlagChange later
				// dispatches false when a flag is cleared.
				if (bFinish) {
					NovelEvent evt = new NovelEvent(true, 47);
					evt.data = Boolean.valueOf(true);
					this.taskManager.dispatchEvent(evt);
				}
			}
		}
	}

	public void addChapterListener(ChapterListener callback) {
		if ((this.chapterListeners != null) && (callback != null) &&
				(!this.chapterListeners.contains(callback))) {
			this.chapterListeners.add(callback);
		}
	}

	public void addNovelObserver(AdCallback observer) {
		this.taskManager.addListener(observer);
	}

	/**
	 * Removes the first matching entry from memory only, leaving storage untouched.
	 */
	public void removeShelfBook(NovelBookInfo bookInfo) {
		NovelBookInfo oldInfo = bookInfo.findIn(getShelfBooks(), 2, false);
		if (oldInfo != null) {
			getShelfBooks().remove(oldInfo);
		}
	}

	public void requestChapters(NovelBookInfo bookInfo, int source) {
		requestChaptersData(bookInfo, source, null);
	}

	/**
	 * Local books are skipped. Otherwise restoration and the network request run on the background
	 * handler, and the quality sink logs the start and, for a non-zero source, the restore
	 * outcome.
	 */
	public void requestChaptersData(final NovelBookInfo bookInfo, final int source, final ChapterCallback callback) {
		LogUtils.t("NovelDataBaseManager", "requestChaptersData bookId:" + bookInfo.bookId + "," + source + "," + callback);
		if (NovelBookInfo.isLocalBookId(bookInfo.bookId)) {
			return;
		}
		final ReportSink sink = new QualityReport(getNovelContext().reportTag, 7, bookInfo.bookId).getSink();
		sink.report(3, new Object[]{Integer.valueOf(10), Integer.valueOf(source)});

		this.backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.t("NovelDataBaseManager", "requestChaptersData step 1");

				boolean bAdd = false;
				// Whether a chapter record existed is checked before restoring, and a record is
				// added only for a book that had none and could not be restored.
				if (NovelDataBaseManager.this.getNovelContext().getContentStore().getChapterRecord(bookInfo.bookId) == null) {
					bAdd = true;
				}

				boolean restored = NovelDataBaseManager.this.getNovelContext().getContentStore().restoreChapters(bookInfo.bookId, 3);
				if ((!restored) && (bAdd)) {
					LogUtils.t("NovelDataBaseManager", "requestChaptersData step 2");
					NovelDataBaseManager.this.getNovelContext().getContentStore().addChapterRecord(bookInfo);
				}
				LogUtils.t("NovelDataBaseManager", "requestChaptersData step 3");
				if (source != 0) {
					sink.report(3, new Object[]{Integer.valueOf(20), Integer.valueOf(source), Boolean.valueOf(restored)});
				}
				ArrayList<ChapterInfo> chapterinfos = NovelDataBaseManager.this.getChapterList(bookInfo.bookId);

				// An empty in-memory list is reloaded from the store and cached softly without
				// notifying listeners, because compared is true and flush is false.
				if (chapterinfos.isEmpty()) {
					chapterinfos = NovelDataBaseManager.this.getChapterList(bookInfo.bookId, Boolean.valueOf(false), Boolean.valueOf(true), true, false);
				}
				// The list, possibly still empty, is handed to the engine, and its boolean result
				// is stored in requestResults.
				NovelDataBaseManager.this.requestResults.put(bookInfo.bookId, Boolean.valueOf(NovelDataBaseManager.this.taskManager.requestOptChaptersData(bookInfo, source, chapterinfos, callback)));
			}
		});
	}

	/**
	 * Refreshes an existing entry from server data. Position, listType, cpId and lastCheckTime are
	 * left as they are.
	 */
	public void updateShelfInfo(NovelBookInfo bookInfo, UserBookInfo userInfo, int shelfCpId, int nFlag) {
		bookInfo.bookId = userInfo.bookDetail.bookId;
		bookInfo.bookName = userInfo.bookDetail.bookName;
		bookInfo.author = userInfo.bookDetail.author;
		bookInfo.category = userInfo.bookDetail.category;
		bookInfo.posterUrl = userInfo.bookDetail.posterUrl;
		bookInfo.intro = userInfo.bookDetail.intro;
		bookInfo.status = userInfo.bookDetail.status;
		bookInfo.wordCount = userInfo.bookDetail.wordCount;
		bookInfo.latestSerialName = userInfo.bookDetail.latestSerialName;
		bookInfo.latestSerialId = userInfo.bookDetail.latestSerialId;
		bookInfo.updateTime = userInfo.bookDetail.updateTime;
		bookInfo.tags = userInfo.bookDetail.tags;
		bookInfo.keywords = userInfo.bookDetail.keywords;
		bookInfo.originalPrice = userInfo.bookDetail.originalPrice;
		bookInfo.price = userInfo.bookDetail.price;

		bookInfo.bookUrl = userInfo.bookDetail.bookUrl;

		bookInfo.coverUrl = userInfo.bookDetail.cover.url;
		bookInfo.coverSmallUrl = userInfo.bookDetail.cover.smallUrl;
		bookInfo.coverLargeUrl = userInfo.bookDetail.cover.largeUrl;

		bookInfo.bookType = userInfo.bookDetail.bookType;

		bookInfo.readPercent = userInfo.readRecord.readPercent;
		bookInfo.readTime = userInfo.readRecord.readTime;

		bookInfo.serverUpdateTime = userInfo.bookDetail.serverUpdateTime;
		if (userInfo.bookDetail.formatInfo != null) {
			bookInfo.contentFormat = userInfo.bookDetail.formatInfo.formatType;
			bookInfo.formatParam = userInfo.bookDetail.formatInfo.formatParam;
		}
		if (userInfo.bookDetail.payInfo != null) {
			bookInfo.monthlyPrice = userInfo.bookDetail.payInfo.monthlyPrice;
			bookInfo.chapterPrice = userInfo.bookDetail.payInfo.chapterPrice;
			bookInfo.payStatus = userInfo.bookDetail.payInfo.payStatus;
			bookInfo.maxNum = userInfo.bookDetail.payInfo.maxNum;
			LogUtils.t("NovelDataBaseManager", "max num" + userInfo.bookDetail.payInfo.maxNum);
			if ((bookInfo.monthlyPrice != null) && (bookInfo.monthlyPrice.longValue() > 0L)) {
				bookInfo.payType = 2;
			} else if ((bookInfo.chapterPrice != null) && (bookInfo.chapterPrice.longValue() > 0L)) {
				bookInfo.payType = 1;
			} else {
				bookInfo.payType = 0;
			}
		}
		bookInfo.promotionFlag = Integer.valueOf(userInfo.bookDetail.promotionFlag);
		bookInfo.channelId = userInfo.bookDetail.channelId;
		bookInfo.channelName = userInfo.bookDetail.channelName;
		if (userInfo.bookDetail.priceInfo != null) {
			bookInfo.priceType = userInfo.bookDetail.priceInfo.priceType;
			bookInfo.price = userInfo.bookDetail.priceInfo.price;
			bookInfo.originalPrice = userInfo.bookDetail.priceInfo.originalPrice;
		}
		// Server reading progress replaces local progress only if the entry awaits it
		// (needServerProgress 1), nFlag is positive and the server id is positive. An empty server
		// chapter name keeps the local one.
		if ((bookInfo.needServerProgress == 1) && (nFlag > 0) &&
				(userInfo.readRecord.readSerialId > 0)) {
			bookInfo.readSerialId = userInfo.readRecord.readSerialId;
			bookInfo.readOffset = userInfo.readRecord.readOffset;
			if (!TextUtils.isEmpty(userInfo.readRecord.readSerialName)) {
				LogUtils.t("NovelDataBaseManager", "updateShelfInfo book=" + bookInfo.bookId + "|" + bookInfo.bookName + " readserialid=" + bookInfo.readSerialId + " readserialname=" + bookInfo.readSerialName + " -> " + userInfo.readRecord.readSerialName);

				bookInfo.readSerialName = userInfo.readRecord.readSerialName;
			}
		}
		// The server chapter count is taken unless cache info with status 3 exists, in which case
		// the local count stays.
		BookCacheInfo cacheInfo = getNovelContext().getCacheManager().findCacheInfo(bookInfo.bookId);
		if ((cacheInfo == null) || (cacheInfo.status != 3)) {
			bookInfo.serialCount = userInfo.bookDetail.serialCount;
		}
		if (bookInfo.isFinished()) {
			bookInfo.completedMark = 1;
		}
		LogUtils.t("NovelDataBaseManager", "updateShelfInfo: " + bookInfo.bookName + ", " + bookInfo.bookId + ", srccp_" + bookInfo.cpId + ", pos[+" + shelfCpId + "=" + userInfo.readRecord.shelfPosition + "]");
	}

	/**
	 * Marks free chapters with 0, works out whether a monthly book is paid and whether it is fully
	 * downloaded, and hands the result to the integrity check, which reports through the caller's
	 * handler and message in mode 1.
	 */
	protected void applyChapterPayInfo(NovelBookInfo optInfo, ArrayList<ChapPayInfo> chapPayInfo, Handler callback, Message msg) {
		if ((chapPayInfo != null) && (chapPayInfo.size() >= 0)) {
			Map<Integer, Integer> chapFreeMap = new HashMap();
			for (ChapPayInfo item : chapPayInfo) {
				if (item.free) {
					chapFreeMap.put(item.serialId, Integer.valueOf(0));
				}
			}
			boolean bIsUserPaid = false;
			if ((optInfo.monthlyPrice != null) && (optInfo.monthlyPrice.longValue() > 0L)) {
				bIsUserPaid = getNovelContext().getMonthlyPayManager().findPayment(optInfo.bookId) != null;
			}
			boolean bFullDown = false;
			BookCacheInfo cacheInfo = getNovelContext().getCacheManager().findCacheInfo(optInfo.bookId);
			if ((cacheInfo != null) && (cacheInfo.fullDownloadFlag > 0)) {
				bFullDown = true;
			}
			Stack<Integer> nSerialIDS = new Stack();

			getNovelContext().getContentStore().checkIntegrity(optInfo, nSerialIDS, bIsUserPaid, chapFreeMap, callback, msg, 1,
					new ChapterIntegrity.Options(bFullDown ? 1 : 0));
		}
	}

	/**
	 * Splits nTotal into pages of 500 as (start, size) pairs. For 1203 the pairs are (1,500),
	 * (501,500) and (1001,203), giving three requests that each carry the page total 3 and the
	 * same sequence number. With nTotal 0 nothing is sent, but the sequence still advances.
	 */
	public void requestOptUserBookSortDummy(String guid, int nTotal, int platform, int iExt1, boolean bNeedUser2Idx) {
		ArrayList pageRanges = new ArrayList();

		for (int iIndex = 0; iIndex < nTotal; iIndex += 500) {
			if (iIndex + 500 <= nTotal) {
				pageRanges.add(Integer.valueOf(iIndex + 1));
				pageRanges.add(Integer.valueOf(500));
			} else {
				pageRanges.add(Integer.valueOf(iIndex + 1));
				pageRanges.add(Integer.valueOf(nTotal - iIndex));
			}
		}
		int nArraySize = pageRanges.size();
		this.requestSeq += 1;
		for (int iIndex = 0; iIndex < nArraySize; iIndex += 2) {
			this.taskManager.requestWXChapsPayedInfos(guid, platform, bNeedUser2Idx, ((Integer) pageRanges
					.get(iIndex)).intValue(), ((Integer) pageRanges.get(iIndex + 1)).intValue(), nArraySize / 2, this.requestSeq, iExt1);
		}
	}

	/**
	 * Runs an integrity check whose result comes back to mainHandler as message 102, carrying load
	 * in arg1 and the chapter id in arg2.
	 */
	public void checkDataIntegrity(String strBookID, int nChapterID, int nCpID, boolean load) {
		Message msg = Message.obtain();
		msg.what = 102;
		msg.arg1 = (load ? 1 : 0);
		msg.arg2 = nChapterID;

		NovelBookInfo bookInfo = findShelfBookById(strBookID, 0, 0);
		// With appType 0, a book not found under cp 0 is looked up under cp 18001.
		if ((bookInfo == null) && (getNovelContext().appType == 0)) {
			bookInfo = findShelfBookById(strBookID, 0, 18001);
		}

		if (bookInfo == null) {
			LogUtils.t("NovelDataBaseManager", "checkDataIntegrity has an error");

			// An unknown book is reported as error 22 with the list type and cp of any entry found
			// with txwx matching, plus the book's task flag.
			StringBuilder errMsg = new StringBuilder();
			NovelBookInfo currentShelfInfo = findShelfBook(new NovelBookInfo(strBookID, 0), 2, 1);
			if (currentShelfInfo != null) {
				errMsg.append("[").append(currentShelfInfo.listType).append(",").append(currentShelfInfo.cpId).append("]");
			} else {
				errMsg.append("[null]");
			}
			errMsg.append(",").append(this.bookTaskExists.get(strBookID));

			new NovelErrorReporter(strBookID).setErrorCode(Integer.valueOf(22)).setDetail(errMsg.toString()).report("fail");
		} else {
			boolean bFullDown = false;
			Map<Integer, Integer> chapFreeMap = new HashMap();

			// For monthly-priced books, full download is allowed when a payment exists. For
			// chapter-priced books, the pending free ids become the free map and are consumed.
			if ((bookInfo.monthlyPrice != null) && (bookInfo.monthlyPrice.longValue() > 0L)) {
				if (getNovelContext().getMonthlyPayManager().findPayment(strBookID) != null) {
					bFullDown = true;
				}
			} else if ((bookInfo.chapterPrice != null) && (bookInfo.chapterPrice.longValue() > 0L)) {
				ArrayList<Integer> chapFreeList = this.pendingSerials.get(strBookID);
				if ((chapFreeList != null) && (chapFreeList.size() > 0)) {
					for (Integer item : chapFreeList) {
						chapFreeMap.put(item, Integer.valueOf(0));
					}
				}
				this.pendingSerials.remove(strBookID);
			}
			Stack<Integer> nSerialIDS = new Stack();

			// Mode 0 with options carrying the current reading chapter.
			ChapterIntegrity.Options options = new ChapterIntegrity.Options(1);
			options.readSerialId = bookInfo.getReadSerialId();
			getNovelContext().getContentStore().checkIntegrity(bookInfo, nSerialIDS, bFullDown, chapFreeMap, this.mainHandler, msg, 0, options);
		}
	}

	/**
	 * Keeps only cached content for the chapters next to the reading position, then stores the new
	 * entry. Reading chapter 10 of 50 keeps 9 to 11; entries of other books are dropped too, and
	 * the new entry is kept even if it lies outside that window.
	 */
	public void updateNovelConInfo(String bookID, int serialid, ChapterContentInfo conInfo, NovelBookInfo optInfo) {
		int chapterStart = optInfo.getReadSerialId();

		int startId = Math.max(1, chapterStart - 1);
		int endId = Math.min(optInfo.serialCount, chapterStart + 1);

		if (this.novelInfoCache.size() > 0) {
			int removeId = 0;
			Map<String, ChapterContentInfo> keptEntries = new HashMap();
			for (removeId = startId; removeId <= endId; removeId++) {
				if (this.novelInfoCache.containsKey(bookID + removeId)) {
					ChapterContentInfo entry = this.novelInfoCache.get(bookID + removeId);
					if (entry != null) {
						keptEntries.put(bookID + removeId, entry);
					}
				}
			}
			// The map is replaced by a new one rather than trimmed in place.
			this.novelInfoCache = keptEntries;
		}

		this.novelInfoCache.put(bookID + serialid, conInfo);
	}

	@Override
	public void saveChapters(String bookId, int cpId, String bookName, ArrayList<ChapterInfo> chapters, boolean success, int updateLevel, Stack<Integer> serialStack, ChapterCallback callback) {
		getNovelContext().getContentStore().saveChapters(bookId, cpId, bookName, chapters, success, updateLevel, serialStack, this, callback);
	}

	/**
	 * Marks that chapters were requested and asks the engine for source info using the in-memory
	 * list.
	 */
	public void requestBookChapters(String bookId, int cpId, boolean byUser) {
		chapterRequested = true;
		this.taskManager.requestBookSourceInfo(bookId, cpId, byUser, getChapterList(bookId));
	}

	public void requestBookOpt(String bookId, String wupFunc, String wupExtraParam, Integer chapterId, Map<Integer, Integer> chapFreeMap, Map<Integer, Integer> chapDLMap, int cpId, int modelType) {
		this.taskManager.requestPayment(bookId, wupFunc, wupExtraParam,
				chapterId, chapFreeMap, chapDLMap, cpId, modelType, null);
	}

	@Override
	public void updateChapterList(String id, ArrayList<ChapterInfo> chapterList, boolean compared, boolean flush) {
		LogUtils.t("NovelDataBaseManager", id + ",setChapters chapters:" + chapterList.size() + "," + compared + "," + flush);

		new QualityReport(getNovelContext().reportTag, 7, id).getSink()
				.report(15, new Object[]{DebugFormat.describeChapterList(chapterList)});
		if ((compared) && (!this.chapterCache.containsKey(id))) {
			SoftReference<ArrayList<ChapterInfo>> chapterListRef = new SoftReference(chapterList);
			this.softChapterCache.put(id, chapterListRef);
		} else {
			this.chapterCache.put(id, chapterList);
		}
		// flush notifies listeners later on the main thread through message 117.
		if (flush) {
			mainHandler.obtainMessage(117, id).sendToTarget();
		}
	}

	/**
	 * Only the strong map is touched. Forced removal spares books with a task entry, and
	 * non-forced removal spares the current book.
	 */
	public void moveChapterListToSoft(String id, boolean force) {
		LogUtils.t("NovelDataBaseManager", "moveChpListToSoft:" + id + "," + force + "," + this.chapterCache.containsKey(id) + "," + this.bookTaskExists.containsKey(id) + "," + this.currentBookId);

		if (force) {
			if ((this.chapterCache.containsKey(id)) && (!this.bookTaskExists.containsKey(id))) {
				this.chapterCache.remove(id);
			}
		} else if ((!TextUtils.equals(id, this.currentBookId)) &&
				(this.chapterCache.containsKey(id))) {
			this.chapterCache.remove(id);
		}
	}


	protected abstract void onBooksRemoved(Collection<NovelBookInfo> books);

	public void deleteShelfBooks(Collection<NovelBookInfo> books, int orderCpId) {
		ArrayList<Integer> cpIdList = new ArrayList();
		ArrayList<String> bookIdList = new ArrayList();
		ArrayList<String> nameList = new ArrayList();
		for (NovelBookInfo sourceInfo : books) {
			boolean bTxwxSync = false;
			UserSettingManager settings = UserSettingManager.getInstance();
			if (getNovelContext().appType == 0) {
				bTxwxSync = settings.isTxwxShelfSync();
			}
			NovelBookInfo shelfInfo = sourceInfo.findIn(getShelfBooks(), 0, bTxwxSync);
			if (shelfInfo != null) {
				checkUserDeletedBook(sourceInfo.bookId, 0);

				getShelfBooks().remove(shelfInfo);
				moveChapterListToSoft(sourceInfo.bookId, true);
				if (!NovelBookInfo.isLocalBookId(sourceInfo.bookId)) {
					getNovelContext().getContentStore().deleteBook(sourceInfo.bookId, true);
				}
				nameList.add(sourceInfo.coverUrl);
				getNovelContext().getCacheManager().deleteCache(sourceInfo.bookId);
				getNovelContext().getDownloadHelper().remove(sourceInfo.bookId);

				this.shelfStorage.delete(sourceInfo);
				if (this.bookTaskExists.containsKey(sourceInfo.bookId)) {
					this.bookTaskExists.remove(sourceInfo.bookId);
				}
				if (!NovelBookInfo.isLocalBookId(sourceInfo.bookId)) {
					cpIdList.add(Integer.valueOf(shelfInfo.cpId));
					bookIdList.add(sourceInfo.bookId);
				}
				settings.setBookExtra(sourceInfo.bookId, "");
			}
		}
		if (!nameList.isEmpty()) {
			getNovelContext().imageCache.remove(nameList, false);
		}
		onBooksRemoved(books);
		if (!bookIdList.isEmpty()) {
			if (orderCpId == 0) {
				getNovelContext().getBookmarkManager().removeBooks(bookIdList);
			}
			this.taskManager.requestBookListWithFlag(bookIdList, orderCpId, cpIdList, true);
		}
		if (!"default_user".equals(AccountManager.getInstance().getCurrentUserId())) {
			getSortedBookShelfList(orderCpId);
		}
	}

	public void syncShelfList(boolean isWait, int shelfCpId) {
		this.taskManager.requestOptUserBookSort(this.sortedShelfBooks, isWait, shelfCpId);
	}

	/**
	 * With cover, the list replaces the strong entry. Otherwise entries not already present, by
	 * equals, are appended to the list getChapterList returns. Either way that list is then
	 * sorted, and sort failures are ignored.
	 */
	protected void coverChapters(boolean cover, final String id, ArrayList<ChapterInfo> chapterList) {
		if (cover) {
			updateChapterList(id, chapterList, false, false);
			LogUtils.t("NovelDataBaseManager", "cover size:" + getChapterList(id).size());
		} else {
			if (chapterList != null) {
				if (chapterList.size() > 0) {
					for (ChapterInfo info : chapterList) {
						if (!getChapterList(id).contains(info)) {
							getChapterList(id).add(info);
						}
					}
				}
			}
			LogUtils.t("NovelDataBaseManager", "not cover size:" + getChapterList(id));
		}
		try {
			Collections.sort(getChapterList(id), new ChapterComparator());
		} catch (Exception e) {
		}
	}

	public NovelEngine getTaskManager() {
		return this.taskManager;
	}

	public ChapterInfo loadCachedChapter(String bookId, int serialId) {
		return ChapterInfo.findBySerialId(serialId, getChapterList(bookId));
	}

	/**
	 * Handles the messages posted by this class on the main thread: 105 clears book states, 110
	 * imports books, 109 saves with arg1 as clear type, 106 stores delayed progress, 116 requests
	 * shelf data and 117 notifies chapter listeners. Any other code returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		LogUtils.t("NovelDataBaseManager", "key:" + what);
		boolean isHandled = false;
		switch (what) {
			case 105:
				LogUtils.t("NovelDataBaseManager", "MSG_ON_USER_SWITCH .......");
				this.bookStates.clear();
				isHandled = true;
				break;
			case 110:
				importGuidBooks(msg);
				isHandled = true;
				break;
			case 109:
				saveShelfList(msg.arg1);
				isHandled = true;
				break;
			case 106:
				LogUtils.t("NovelDataBaseManager", "MSG_DELAY_SAVE_READ_PROGRESS +++++++");
				NovelBookInfo info = (NovelBookInfo) msg.obj;
				LogUtils.t("NovelDataBaseManager", "MSG_DELAY_SAVE_READ_PROGRESS info=" + info);

				this.shelfStorage.update(info);
				LogUtils.t("NovelDataBaseManager", "MSG_DELAY_SAVE_READ_PROGRESS -------");
				isHandled = true;
				break;
			case 116:
				// Message 116 expects an array of at least three items: an Integer cp, an
				// Integer[] of cps and a pending list. Shorter arrays are consumed without a
				// request.
				if ((msg.obj instanceof Object[])) {
					Object[] params = (Object[]) msg.obj;
					if (params.length >= 3) {
						String guid = getNovelContext().getUserManager().getGuid();
						ArrayList<NovelChapter> pendingCps = (ArrayList) params[2];
						this.taskManager.requestNovelShelfData(((Integer) params[0]).intValue(), (Integer[]) params[1], pendingCps, guid, getShelfBooks());
					}
				}
				isHandled = true;
				break;
			case 117:
				notifyChapterListeners((String) msg.obj);
				isHandled = true;
		}

		return isHandled;
	}

	/**
	 * Removes the first entry that is the same object as callback, tested by identity.
	 */
	public void removeChapterListener(ChapterListener callback) {
		if ((this.chapterListeners != null) && (callback != null) &&
				(this.chapterListeners.contains(callback))) {
			ChapterListener listener = null;
			for (Iterator<ChapterListener> iterator = this.chapterListeners.iterator(); (iterator != null) && (iterator.hasNext()); ) {
				listener = iterator.next();
				if (listener != null) {
					if (listener == callback) {
						iterator.remove();
						break;
					}
				}
			}
		}
	}

	public void removeNovelObserver(AdCallback observer) {
		this.taskManager.removeObserver(observer);
	}

	/**
	 * Copies bookInfo's fields into the matching shelf entry; nothing is removed from the list.
	 */
	public void removeShelfBookEntry(NovelBookInfo bookInfo) {
		if (bookInfo != null) {
			NovelBookInfo oldInfo = bookInfo.findIn(getShelfBooks(), 2, false);
			if (oldInfo != null) {
				oldInfo.copyFrom(bookInfo);
			}
		}
	}

	/**
	 * A new book goes to index 0 and is inserted asynchronously; its rowId is filled in only when
	 * the insert result arrives. A known book is moved to the front and merged.
	 */
	protected void insertOrUpdateShelfBook(final NovelBookInfo bookInfo, int sceneId) {
		if (bookInfo != null) {
			NovelBookInfo oldInfo = findShelfBook(bookInfo, 2, 0);
			if (oldInfo == null) {
				getShelfBooks().add(0, bookInfo);
				shelfStorage.insertAsync(bookInfo).subscribe(new BaseDataSubscriber<Long>() {
					protected void onNewResultImpl(DataSource<Long> task) {
						Long result = task.getResult();
						LogUtils.t("NovelDataBaseManager", "insertNovelInfoAsync onNewResultImpl reuslt:" + result);
						bookInfo.rowId = (int) result.longValue();
					}

					protected void onFailureImpl(DataSource<Long> task) {

					}
				});
				// Scene 316 skips the follow-up book info request.
				if (sceneId != 316) {
					this.taskManager.requestNovelInfo(bookInfo.bookId, bookInfo.cpId, sceneId);
				}
				// History is capped at 30 entries. Past that, the oldest history book leaves
				// the shelf list. Its stored row and content are deleted only when it has no cache
				// info, so downloaded books keep their data.
				if (getHistoryCount() > 30) {
					NovelBookInfo delInfo = getOldestHistory();
					if (delInfo != null) {

						BookCacheInfo cacheInfo = getNovelContext().getCacheManager().findCacheInfo(delInfo.bookId);
						if (cacheInfo == null) {
							shelfStorage.delete(delInfo);
							getNovelContext().getContentStore().deleteBook(delInfo.bookId, true);
						}
						removeShelfBook(delInfo);
					}
				}
			} else {
				// Only non-empty strings and positive numbers overwrite the old values. listType
				// and contentFormat are always copied, so a shelf book re-opened as history
				// becomes history.
				getShelfBooks().remove(oldInfo);
				getShelfBooks().add(0, oldInfo);
				if (!TextUtils.isEmpty(bookInfo.posterUrl)) {
					oldInfo.posterUrl = bookInfo.posterUrl;
				}
				if (!TextUtils.isEmpty(bookInfo.coverUrl)) {
					oldInfo.coverUrl = bookInfo.coverUrl;
				}
				if (!TextUtils.isEmpty(bookInfo.bookName)) {
					oldInfo.bookName = bookInfo.bookName;
				}
				if (!TextUtils.isEmpty(bookInfo.readSerialName)) {
					oldInfo.readSerialName = bookInfo.readSerialName;
				}
				if (bookInfo.readSerialId > 0) {
					oldInfo.setReadSerialId(bookInfo.readSerialId);
				}
				if (bookInfo.serialCount > 0) {
					oldInfo.serialCount = bookInfo.serialCount;
				}
				if (bookInfo.readOffset > 0) {
					oldInfo.readOffset = bookInfo.readOffset;
				}
				oldInfo.listType = bookInfo.listType;
				oldInfo.contentFormat = bookInfo.contentFormat;
				if (!TextUtils.isEmpty(bookInfo.formatParam)) {
					oldInfo.formatParam = bookInfo.formatParam;
				}
				this.shelfStorage.update(oldInfo);
			}
		}
	}

	/**
	 * Updates the matching shelf entry and clears needServerProgress so that later server syncs
	 * keep this local position. A negative delay saves at once; otherwise message 106 saves after
	 * delay ms, and each call posts its own message.
	 */
	public void saveReadProgress(NovelBookInfo optInfo, int delay, int position) {
		LogUtils.t("NovelDataBaseManager", "optInfo:" + optInfo + ",delay:" + delay + ",position:" + position);
		NovelBookInfo bookInfo = findShelfBook(optInfo, 2, 0);
		if (bookInfo != null) {
			bookInfo.readSerialId = optInfo.getReadSerialId();
			if (!TextUtils.isEmpty(optInfo.readSerialName)) {
				bookInfo.readSerialName = optInfo.readSerialName;
			}
			bookInfo.readOffset = position;
			bookInfo.lastReadTime = System.currentTimeMillis();
			bookInfo.needServerProgress = 0;
			bookInfo.incognito = PublicSettingManager.getInstance().getBoolean("key_incongnito", false) ? 1 : 0;
			if (delay < 0) {
				this.shelfStorage.update(bookInfo);
			} else {
				Message msg = mainHandler.obtainMessage(106, bookInfo);
				mainHandler.sendMessageDelayed(msg, delay);
			}
		}
	}

	public void markBookAsHistory(NovelBookInfo bookInfo, int sceneId) {
		// Marks the book as history (listType 1) before inserting or updating it.
		bookInfo.listType = 1;
		insertOrUpdateShelfBook(bookInfo, sceneId);
	}

	public void changeBookPosition(NovelBookInfo optInfo, int position, int shelfCpId) {
		// Changes the in-memory position under shelfCpId only, searching with txwx matching.
		NovelBookInfo bookInfo = optInfo.findIn(getShelfBooks(), 0, true);

		if (bookInfo != null) {
			bookInfo.setPosition(shelfCpId, position);
			LogUtils.t("NovelDataBaseManager", "onChangePosition " + bookInfo.bookName + " pos=>" + position);
		}
	}

	public void setCurrentBookId(String id) {
		this.currentBookId = id;
	}

	/**
	 * Iterates over an array copy so listeners can remove themselves during the callback.
	 */
	public void notifyChapterListeners(String id) {
		LogUtils.t("NovelDataBaseManager", "notifyNovelChapterListener:" + this.chapterListeners.size());
		if ((this.chapterListeners != null) && (this.chapterListeners.size() > 0)) {
			ChapterListener[] listeners = this.chapterListeners.toArray(new ChapterListener[this.chapterListeners.size()]);
			for (ChapterListener listener : listeners) {
				if (listener != null) {
					LogUtils.t("NovelDataBaseManager", "listener:" + listener.toString());
					listener.onChapterChanged(id);
				}
			}
		}
	}

	/**
	 * Each book with an id gets its index in the batch as position under its own cp key before
	 * cpId becomes shelfCpId. Because each insert lands at index 0, the batch occupies the first
	 * optPosFlag slots of the list.
	 */
	public void addBooksToShelf(Collection<NovelBookInfo> books, int shelfCpId) {
		if ((books != null) && (!books.isEmpty())) {
			int optPosFlag = 0;
			boolean bAllLocal = true;

			for (NovelBookInfo bookInfo : books) {
				if (!TextUtils.isEmpty(bookInfo.bookId)) {
					LogUtils.t("NovelDataBaseManager", "addNovelToShelfBatch() info=" + bookInfo);
					if (!NovelBookInfo.isLocalBookId(bookInfo.bookId)) {
						ArrayList<String> bookIdList = new ArrayList();
						bookIdList.add(bookInfo.bookId);
						ArrayList<Integer> cpidListt = new ArrayList();
						cpidListt.add(Integer.valueOf(bookInfo.cpId));

						this.taskManager.requestBookList(bookIdList, bookInfo.cpId, cpidListt);

						bAllLocal = false;
					}
					bookInfo.setPosition(bookInfo.cpId, optPosFlag);
					bookInfo.listType = 0;
					bookInfo.cpId = shelfCpId;
					insertOrUpdateShelfBook(bookInfo, 0);
					optPosFlag++;
				}
			}
			boolean bTxwxSyncSearch = false;
			if (getNovelContext().appType == 0) {
				bTxwxSyncSearch = UserSettingManager.getInstance().isTxwxShelfSync();
			}
			// Matching shelf entries after the batch shift down by the batch size: adding two
			// books moves an entry at position 0 to 2.
			for (int pos = optPosFlag; pos < getShelfBooks().size(); pos++) {
				NovelBookInfo item = getShelfBooks().get(pos);
				if (item.listType == 0) {
					NovelBookInfo keyInfo = new NovelBookInfo(item.bookId, shelfCpId);
					if (keyInfo.matches(item, bTxwxSyncSearch)) {
						item.shiftPosition(item.cpId, optPosFlag);
					}
				}
			}
			if (!bAllLocal) {
				this.userSortModified = true;
				LogUtils.t("NovelDataBaseManager", "addNovelToShelfBatch has set mIsUserSortModify=true");
			}
			getSortedBookShelfList(shelfCpId);

			// Saving is deferred by 1000 ms through message 109 with clear type 2.
			this.mainHandler.sendMessageDelayed(this.mainHandler.obtainMessage(109, 2, 0), 1000L);
		}
	}

	public boolean isNoticeFlagSet(byte loc) {
		NovelSettings settings = getNovelContext().settings;
		return settings.getNotice(loc, 's') != 0;
	}

	public NovelSysConfig getSysConfig() {
		// Returns the config from the data loader, or null when it has not loaded.
		return this.dataLoader.sysConfig == null ? null : this.dataLoader.sysConfig;
	}

	public void saveShelfList(int clearType) {
		LogUtils.t("NovelDataBaseManager", "saveShelfList(clearType=" + clearType + ")");

		ArrayList<NovelBookInfo> list = getShelfBooks();

		this.shelfStorage.saveAll(list, clearType);
	}

	/**
	 * Persists first, then copies the update into the in-memory entry when one matches.
	 */
	public void updateBookInfo(NovelBookInfo update) {
		LogUtils.t("NovelDataBaseManager", "updateBookInfo(" + update + ")");

		this.shelfStorage.update(update);
		NovelBookInfo info = findShelfBook(update, 2, 0);
		if (info != null) {
			info.copyFrom(update);
		}
	}

	public void cancelRequest(String bookId, int cp) {
		this.taskManager.cancelRequest(bookId, cp);
	}


	/**
	 * Acts only when the book has a task entry: removes it, marks content ready and reports the
	 * deletion. isShelfBook 0 reports UserDelBook, anything else UserDelCache. Returns the
	 * previous value, or null.
	 */
	public Boolean checkUserDeletedBook(String bookId, int isShelfBook) {
		Boolean ret = this.bookTaskExists.get(bookId);
		if (ret != null) {
			this.bookTaskExists.remove(bookId);
			this.contentReadyFlags.put(bookId, Boolean.valueOf(true));

			new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(1)).setDetail("UserDelCache").report("fail");
			new QualityReport(getNovelContext().reportTag, 7, bookId).setErrorCode("1").setErrorDetail(isShelfBook == 0 ? "UserDelBook" : "UserDelCache").finish("0");
		}
		return ret;
	}

	/**
	 * Loads from storage on the first call and after a user switch, and returns the same list
	 * object to every caller until then.
	 */
	public ArrayList<NovelBookInfo> getShelfBooks() {
		if (!this.shelfLoaded) {
			this.shelfBooks = this.shelfStorage.query(2, 0);

			LogUtils.t("NovelDataBaseManager", "getBookAllList size:" + this.shelfBooks.size());
			for (NovelBookInfo bookInfo : this.shelfBooks) {
				LogUtils.t("NovelDataBaseManager", "novelshelfinfo:" + bookInfo.toString());
			}
			this.shelfLoaded = true;
		}
		return this.shelfBooks;
	}

	/**
	 * Includes any entry, shelf or history, with a read time that is not incognito. cpId -1
	 * matches all cps, and the no-argument comparator orders the result newest first.
	 */
	public ArrayList<NovelBookInfo> getHistoryBooks(int cpId) {
		ArrayList<NovelBookInfo> books = new ArrayList();
		for (NovelBookInfo info : getShelfBooks()) {
			if ((info.lastReadTime != 0L) && (info.incognito != 1) &&
					((cpId == -1) || (info.cpId == cpId))) {
				books.add(info);
			}
		}

		Collections.sort(books, new ShelfComparator());

		return books;
	}


	/**
	 * Rebuilds sortedShelfBooks for one shelf. With txwx sync an id can match entries from several
	 * cps, and the first pass picks one set per id: if an entry with nNewCpId exists only that one
	 * is kept, otherwise the other matching entries are kept.
	 */
	public ArrayList<NovelBookInfo> getSortedBookShelfList(int nNewCpId) {
		LogUtils.t("NovelDataBaseManager", "getSortedBookShelfList(shelfCpId=" + nNewCpId + ") +++++++");
		boolean bTxwxSync = false;
		if (getNovelContext().appType == 0) {
			if (nNewCpId == 0) {
				reorderTxwxBooks();
			}
			bTxwxSync = UserSettingManager.getInstance().isTxwxShelfSync();
			LogUtils.t("NovelDataBaseManager", "isSync:" + bTxwxSync);
		}
		Set<String> selectLocal = new HashSet();
		Set<String> selectOther = new HashSet();
		int cpId = 0;
		for (NovelBookInfo bookInfo : getShelfBooks()) {
			if (bookInfo.listType == 0) {
				NovelBookInfo keyInfo = new NovelBookInfo(bookInfo.bookId, nNewCpId);
				if (keyInfo.matches(bookInfo, bTxwxSync)) {
					cpId = bookInfo.cpId;
					if (cpId != nNewCpId) {
						if (!selectLocal.contains(bookInfo.bookId)) {
							selectOther.add(bookInfo.bookId);
						}
					} else {
						selectLocal.add(bookInfo.bookId);
						selectOther.remove(bookInfo.bookId);
					}
				}
			}
		}
		// The second pass keeps entries from the chosen set, in list order, before sortShelfList
		// normalizes positions.
		this.sortedShelfBooks.clear();
		for (NovelBookInfo bookInfo : getShelfBooks()) {
			if (bookInfo.listType == 0) {
				boolean bShouldKeep = false;
				cpId = bookInfo.cpId;
				Set<String> from = cpId == nNewCpId ? selectLocal : selectOther;
				if (from.contains(bookInfo.bookId)) {
					bShouldKeep = true;
				}
				if (bShouldKeep) {
					this.sortedShelfBooks.add(bookInfo);
				}
			}
		}
		sortShelfList(nNewCpId);
		// A modified order is persisted and sent to the server. The shared list object is returned
		// and is refilled by the next call.
		if (this.userSortModified) {
			saveShelfList(2);
			syncShelfList(false, nNewCpId);
		}
		LogUtils.t("NovelDataBaseManager", "getSortedBookShelfList(shelfCpId=" + nNewCpId + ") -------");
		return this.sortedShelfBooks;
	}

	protected abstract ArrayList<NovelBookInfo> getGuidBooks(String newGuid);

	/**
	 * Imports only on a switch from "default_user" to a real account that is still current. Books
	 * with ids already on the shelf, and history entries, are skipped.
	 */
	protected void importGuidBooks(Message msg) {
		Object[] params = (Object[]) msg.obj;

		String oldGuid = (String) params[0];
		String newGuid = (String) params[1];
		if ((!"default_user".equals(newGuid)) && ("default_user".equals(oldGuid)) && (StringUtils.isStringEqual(AccountManager.getInstance().getCurrentUserId(), newGuid))) {
			LogUtils.t("NovelDataBaseManager", "开始将GUID帐号下的书导入到" + newGuid + "帐号下");
			Set<String> ids = new HashSet();
			for (NovelBookInfo info : getShelfBooks()) {
				ids.add(info.bookId);
			}
			ArrayList<NovelBookInfo> books = getGuidBooks(newGuid);
			int nAddCount = 0;
			if (books != null) {
				// Reversed because addNovelToShelf puts each book at position 0, so the original
				// order ends up at the top of the shelf.
				Collections.reverse(books);
				for (NovelBookInfo bookInfo : books) {
					if ((!ids.contains(bookInfo.bookId)) && (bookInfo.listType == 0)) {
						bookInfo.needServerProgress = 0;

						addNovelToShelf(bookInfo, 311);
						nAddCount++;
					}
				}
			}
			// The import count accumulates per account until getSyncCount reads it with a reset.
			if (nAddCount > 0) {
				Integer nOldCount = this.syncGuidBookCounts.get(newGuid);
				if (nOldCount != null) {
					nAddCount += nOldCount.intValue();
				}
				this.syncGuidBookCounts.put(newGuid, Integer.valueOf(nAddCount));
			}
			LogUtils.t("NovelDataBaseManager", "mSyncGuidBook[" + newGuid + "]=" + nAddCount);
		}
	}

	/**
	 * Forces a shelf reload and resets engine user data. Pending 105 and 110 messages are removed
	 * first, so only one of each runs, including any 110 queued by the constructor.
	 */
	public void onUserSwitch(String oldGuid, String newGuid) {
		LogUtils.t("NovelDataBaseManager", "onUserSwitch: lastUser=" + oldGuid + " currentUser=" + newGuid);

		this.shelfLoaded = false;
		this.taskManager.resetUserData();

		this.mainHandler.removeMessages(105);
		this.mainHandler.sendEmptyMessage(105);


		if (AccountManager.getInstance().isUserLoggedIn()) {
			this.taskManager.requestShelfList(0);

			this.taskManager.requestNoticeInfo();

		}

		this.mainHandler.removeMessages(110);
		Message msg = new Message();
		msg.what = 110;
		msg.obj = new Object[]{oldGuid, newGuid};
		this.mainHandler.sendMessage(msg);
	}

	@Override
	public void onAccountChanged() {
	}

	/**
	 * Puts the book at position 0 under its cp and at the front of the list. Non-local books also
	 * trigger a server book list request, a modified-order flag and a page manager notification.
	 */
	public void addNovelToShelf(NovelBookInfo bookInfo, int optCode) {
		if (TextUtils.isEmpty(bookInfo.bookId)) {
			return;
		}
		LogUtils.t("NovelDataBaseManager", "addNovelToShelf() info=" + bookInfo);

		boolean bAllLocal = true;
		if (!NovelBookInfo.isLocalBookId(bookInfo.bookId)) {
			ArrayList<String> bookIdList = new ArrayList();
			bookIdList.add(bookInfo.bookId);
			ArrayList<Integer> cpidListt = new ArrayList();
			cpidListt.add(Integer.valueOf(bookInfo.cpId));
			this.taskManager.requestBookList(bookIdList, bookInfo.cpId, cpidListt);

			bAllLocal = false;
		}
		bookInfo.setPosition(bookInfo.cpId, 0);
		bookInfo.listType = 0;
		insertOrUpdateShelfBook(bookInfo, optCode);

		boolean bTxwxSyncSearch = false;
		if (getNovelContext().appType == 0) {
			bTxwxSyncSearch = UserSettingManager.getInstance().isTxwxShelfSync();
		}
		// Starts at index 1 because index 0 now holds the added book. Matching entries shift by
		// one, so positions 0, 1, 2 become 1, 2, 3.
		for (int pos = 1; pos < getShelfBooks().size(); pos++) {
			NovelBookInfo item = getShelfBooks().get(pos);
			if (item.listType == 0) {
				NovelBookInfo keyInfo = new NovelBookInfo(item.bookId, bookInfo.cpId);
				if (keyInfo.matches(item, bTxwxSyncSearch)) {
					item.shiftPosition(item.cpId, 1);
				}
			}
		}
		if (!bAllLocal) {
			this.userSortModified = true;
			LogUtils.t("NovelDataBaseManager", "addNovelToShelf has set mIsUserSortModify=true");
		}
		getSortedBookShelfList(bookInfo.cpId);
		saveShelfList(2);
		if (!bAllLocal) {
			getNovelContext().getNovelPageManager().onBookAdded(bookInfo.bookId, 2);
		}
	}

	/**
	 * A matching entry counts only if it has a positive read time. Any appType other than 1
	 * follows the txwx setting.
	 */
	public boolean isBookOnShelf(String strBookID, int cpId) {
		if (TextUtils.isEmpty(strBookID)) {
			return false;
		}
		boolean bTxwxSync = false;
		if (getNovelContext().appType != 1) {
			bTxwxSync = UserSettingManager.getInstance().isTxwxShelfSync();
		}
		NovelBookInfo bookInfo = new NovelBookInfo(strBookID, cpId);
		bookInfo = bookInfo.findIn(getShelfBooks(), 2, bTxwxSync);
		if ((bookInfo != null) && (bookInfo.lastReadTime > 0L)) {
			return true;
		}
		return false;
	}

	public boolean isBookTaskExists(String id) {
		return this.bookTaskExists.containsKey(id);
	}

	/**
	 * The history entry with the smallest non-zero read time, or null when there is none.
	 */
	protected NovelBookInfo getOldestHistory() {
		ArrayList<NovelBookInfo> books = getShelfBooks();
		NovelBookInfo oldestInfo = null;

		for (NovelBookInfo bookInfo : books) {
			if ((bookInfo.listType == 1) && (bookInfo.lastReadTime != 0L) && (
					(oldestInfo == null) || (oldestInfo.lastReadTime > bookInfo.lastReadTime))) {
				oldestInfo = bookInfo;
			}

		}

		LogUtils.t("NovelDataBaseManager", "queryOldestHistory:" + oldestInfo);

		return oldestInfo;
	}

	/**
	 * Counts history entries whether or not they have a read time.
	 */
	public int getHistoryCount() {
		ArrayList<NovelBookInfo> books = getShelfBooks();
		int totalHist = 0;
		for (NovelBookInfo bookInfo : books) {
			totalHist = bookInfo.listType == 1 ? totalHist + 1 : totalHist;
		}

		LogUtils.t("NovelDataBaseManager", "getHistoryCount:" + totalHist);

		return totalHist;
	}

	public void cancelBookContent(final String id, final int cpId) {
		this.taskManager.cancelBookContent(id, 0, cpId);
	}

	public void cancelChapterRequest(final String bookId, final int cpId) {
		this.taskManager.cancelChapterRequest(bookId, cpId);
	}


	/**
	 * Returns 100 when no BookState is recorded or its chapterNum is null.
	 */
	public int getStoredChapterNum(final String bookId) {
		if ((this.bookStates.containsKey(bookId)) || (this.bookStates.get(bookId) != null)) {
			Integer chapterNum = this.bookStates.get(bookId).chapterNum;
			if (chapterNum != null) {
				return chapterNum.intValue();
			}
			return 100;
		}
		return 100;
	}

	/**
	 * Local books are never sent to the server.
	 */
	public void saveBookRecord(NovelBookInfo book, int nFlag) {
		if (NovelBookInfo.isLocalBookId(book.bookId)) {
			return;
		}
		this.taskManager.requestUpdateNovelInfo(book, nFlag);
	}

	/**
	 * Empty input is rejected. Without a loaded config anything else passes. Otherwise values
	 * shorter than minBookIdLength, or equal to a blocked id ignoring case, are rejected; with a
	 * minimum of 5, "abc" fails.
	 */
	public boolean isBookAllowed(String strBookID) {
		NovelSysConfig config = this.dataLoader.sysConfig;

		if (TextUtils.isEmpty(strBookID)) {
			return false;
		}

		if ((config == null) || (TextUtils.isEmpty(strBookID))) {
			return true;
		}
		if (strBookID.length() < config.minBookIdLength) {
			return false;
		}
		if (config.blockedBookIds != null) {
			for (String black : config.blockedBookIds) {
				if (strBookID.equalsIgnoreCase(black))
					return false;
			}
		}
		return true;
	}

	@Override
	public NovelContext getNovelContext() {
		return this.novelContext;
	}

	public void flushPendingTasks() {
		this.taskManager.flushTasks();
	}

	/**
	 * Releases readers first, then drops the strong chapter list unless a task holds it, then
	 * frees stored content and memory.
	 */
	public void onBookDestroy(String id) {
		LogUtils.t("NovelDataBaseManager", "on destory");

		getNovelContext().getReaderManager().releaseReaders();

		moveChapterListToSoft(id, true);
		getNovelContext().getContentStore().release(id);
		getNovelContext().getMemoryManager().releaseMemory();
	}

	/**
	 * On a connectivity change, a live network posts message 111; a lost network sets every
	 * tracked task flag to false while keeping the keys.
	 */
	public void onBroadcastReceiver(Intent intent) {
		if ((intent != null) && (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))) {
			LogUtils.t("NovelDataBaseManager", "onBroadcastReceiver network:" + Apn.isNetworkConnected() + ", mBookIdToTaskExsit:" + this.bookTaskExists);

			if (Apn.isNetworkConnected()) {
				mainHandler.sendEmptyMessage(111);
			} else {
				Set<String> ids = this.bookTaskExists.keySet();
				if (ids.size() > 0) {
					for (String id : ids) {
						if (!TextUtils.isEmpty(id)) {
							this.bookTaskExists.put(id, Boolean.valueOf(false));
						}
					}
				}
			}
		}
	}

	public void clearAllTasks() {
		this.taskManager.clearTasks();
	}

	/**
	 * Orders shelf entries by position under one cp key, or by recency when built without a key.
	 * Server books are always ordered by shelfPosition.
	 */
	protected static class ShelfComparator implements Comparator<Object> {
		private boolean sortByPosition = true;
		private int shelfCpId = 0;

		public ShelfComparator() {
			this.sortByPosition = false;
		}

		public ShelfComparator(int shelfCpId) {
			this.sortByPosition = true;
			this.shelfCpId = shelfCpId;
		}

		@Override
		public int compare(Object bookinfo1, Object bookinfo2) {
			int f = 0;
			if ((bookinfo1 instanceof NovelBookInfo)) {
				NovelBookInfo book1 = (NovelBookInfo) bookinfo1;
				NovelBookInfo book2 = (NovelBookInfo) bookinfo2;
				if (this.sortByPosition) {
					f = book1.getPosition(this.shelfCpId) - book2.getPosition(this.shelfCpId);
					if (f == 0) {
						boolean book1Local = NovelBookInfo.isLocalBookId(book1.bookId);

						boolean book2Local = NovelBookInfo.isLocalBookId(book2.bookId);

						// local books sort before online books at the same position
						if (book1Local) {
							f = 0;
						} else {
							f = 1;
						}
						// The tie-break is (book1 online ? 1 : 0) minus (book2 online ? 1 : 0):
						// local against online gives -1, online against local gives 1, and two of
						// a kind give 0.
						f -= (book2Local ? 0 : 1);
					}
				} else if (book2.lastReadTime - book1.lastReadTime > 0L) {
					f = 1;
				} else if (book2.lastReadTime - book1.lastReadTime < 0L) {
					f = -1;
				}
			} else if ((bookinfo1 instanceof UserBookInfo)) {
				int position1 = ((UserBookInfo) bookinfo1).readRecord.shelfPosition;
				int position2 = ((UserBookInfo) bookinfo2).readRecord.shelfPosition;
				f = position1 - position2;
			}
			return f;
		}
	}

	/**
	 * Per-book download state keyed by book id in bookStates.
	 */
	protected static class BookState {
		public final String bookId;
		public final HashSet<NovelDataBaseManager.BookContentCallback> callbacks = new HashSet();
		public Integer chapterNum = null;
		public NovelDownloadItem downloadItem = null;
		public NovelDownloadItem lastDownloadItem = null;

		public int progress = 0;
		public int retryCount = 0;

		public BookState(String bookId) {
			this.bookId = bookId;
		}

		/**
		 * Empty when no download item is set; otherwise status, message truncated to 77 characters
		 * with a marker, paused flag, progress and total size.
		 */
		public Object[] toParams() {
			return this.downloadItem == null ? new Object[0] : new Object[]{Integer.valueOf(this.downloadItem.status), DebugFormat.truncateValueMarked(this.downloadItem.message, 77, true), Boolean.valueOf(this.downloadItem.paused), Float.valueOf(this.downloadItem.progress), Long.valueOf(this.downloadItem.totalSize)};
		}
	}

	public static abstract interface BookContentCallback {
		public abstract void onBookContentReady(String bookId, int serialId, NovelDownloadItem item);

		public abstract void onBookContentFailed(String bookId, NovelDownloadItem item);
	}

	/**
	 * Told the book id when its chapter list changes, through notifyChapterListeners on the main
	 * thread.
	 */
	public static abstract interface ChapterListener {
		public abstract void onChapterChanged(String bookId);
	}
}
