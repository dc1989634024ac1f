/*
 * Fetches and parses epub books, keeping one EpubBookProcessor per book and download type in a map
 * keyed "bookId-downloadType". A processor may first gather three pieces of information: the shelf
 * entry, the download URL and key, and the pay status. It then shows a confirmation dialog and
 * either downloads the file through the shared DownloadManager or queues an EpubParseTask to run
 * in the background. The download type is a bit set: 1 extracts the archive, 2 reads metadata, 4
 * downloads and 8 builds the chapter list. Each processor handles its own steps on its own
 * main-thread handler. Results go to the outer handler, which stores metadata, notifies every
 * EpubProcessListener and drops the processor from the map.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.downloadprovider.DownloadProviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.page.PageCallback;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.thread.TaskManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.QBDialog;
import com.tencent.mtt.base.ui.dialog.QBDialogBuilder;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadManager;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.setting.manager.NovelSettingManager;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoRsp;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelEpubUtils;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.ReaderPluginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EpubProcessor implements Handler.Callback {

	/**
	 * Holds at most one processor per key. An entry is removed only by removeProcessor, which the
	 * outer handler calls when it handles MSG_FINISH or MSG_FAILURE.
	 */
	private Map<String, EpubBookProcessor> processorMap = new HashMap<String, EpubBookProcessor>();
	private NovelContext novelContext = null;
	/**
	 * Runs on the main looper with this object as its callback, so handleMessage runs on the main
	 * thread. The parse task and the download observers post here from whatever thread they run
	 * on.
	 */
	Handler handler = new Handler(Looper.getMainLooper(), this);

	public EpubProcessor(NovelContext context) {
		novelContext = context;
	}

	/**
	 * The requestCode that listeners receive is the chapterIndex the processor was created with,
	 * because the processor passes it as the requestCode of the parse task and as arg2 of its
	 * messages.
	 */
	public static interface EpubProcessListener {
		public void onEpubProcessFinish(String bookId, boolean success, int requestCode);

		public void onEpubDownload(String bookId);
	}

	/**
	 * Reached through MSG_CLEAR_LISTENERS in handleMessage.
	 */
	void clearListeners() {
		listeners.clear();
	}

	private ArrayList<EpubProcessListener> listeners = new ArrayList<EpubProcessListener>();

	/**
	 * Null listeners and listeners already in the list (by equals) are ignored, so a listener is
	 * never called twice for one event.
	 */
	public void addListener(EpubProcessListener listener) {
		if (listeners != null && listener != null) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * contains matches by equals, but the loop removes only the identical instance. The break
	 * right after remove keeps the iterator from being advanced over a list that has just changed.
	 */
	public void removeListener(EpubProcessListener listener) {
		if (listeners != null && listener != null) {
			if (listeners.contains(listener)) {
				for (EpubProcessListener l : listeners) {
					if (l != null && l == listener) {
						listeners.remove(l);
						break;
					}
				}
			}
		}
	}

	public void notifyProcessFinish(String bookId, boolean success, int requestCode) {
		if (listeners != null) {
			if (listeners.size() > 0) {
				// The loop runs over a copy, so a listener can add or remove listeners inside its
				// callback without disturbing this iteration.
				EpubProcessListener[] snapshot = listeners.toArray(new EpubProcessListener[listeners.size()]);
				for (EpubProcessListener listener : snapshot) {
					if (listener != null) {
						listener.onEpubProcessFinish(bookId, success, requestCode);
					}
				}
			}
		}
	}

	/**
	 * Called for MSG_NOTIFY_EPUB_DOWNLOAD, which the book processors post when a download starts,
	 * makes progress and completes.
	 */
	protected void notifyEpubDownload(String bookId) {
		if (listeners != null) {
			if (listeners.size() > 0) {
				EpubProcessListener[] snapshot = listeners.toArray(new EpubProcessListener[listeners.size()]);
				for (EpubProcessListener listener : snapshot) {
					if (listener != null) {
						listener.onEpubDownload(bookId);
					}
				}
			}
		}
	}

	/**
	 * This matches the book part of the "bookId-type" key, so it is true for any download type of
	 * the book.
	 */
	public boolean hasProcessor(String bookId) {
		boolean ret = false;
		Set<String> keys = processorMap.keySet();
		for (String key : keys) {
			// The dash in the prefix keeps ids apart. For example, id "12" matches the key "12-4"
			// but not "123-4".
			if (!TextUtils.isEmpty(key) && key.startsWith(bookId + "-")) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Does nothing if the key is absent. Otherwise it removes the processor and detaches it from
	 * engine events. Any download observer it registered is detached separately.
	 */
	public void removeProcessor(String bookId, int flag) {
		if (processorMap.containsKey(bookId + "-" + flag)) {
			processorMap.remove(bookId + "-" + flag).unregister();
		}
	}

	/**
	 * showWaitingDialog becomes the processor's autoStart. If a processor already exists for the
	 * same book and type, the call is ignored, including its callback and dialogMode.
	 */
	public void addProcessor(String bookId, String downloadUrl, int downloadType, int chapterIndex,
			boolean showWaitingDialog, PageCallback callback, int dialogMode) {
		boolean exist = processorMap.containsKey(bookId + "-" + downloadType);
		String flag = "NovelEpubProcessor";
		LogUtils.t(flag, "addProcessor:" + exist + "," + downloadUrl + "," + downloadType + "," + chapterIndex + ","
				+ showWaitingDialog + "," + dialogMode);
		if (!exist) {
			EpubBookProcessor processor = new EpubBookProcessor(bookId, downloadUrl, downloadType, chapterIndex,
					showWaitingDialog, callback, dialogMode);
			// The entry is put into the map before startProcess, because startProcess can post
			// MSG_FINISH at once. The handler's removeProcessor must then find the entry.
			processorMap.put(bookId + "-" + downloadType, processor);
			processor.startProcess();
		}
	}

	/**
	 * Runs in the background through TaskManager. flags is the processor's download type, and
	 * requestCode is its chapterIndex. The result is always posted to the outer handler.
	 */
	public class EpubParseTask extends Task {

		public String bookId = "";
		public int flags = 0;
		public int requestCode = 0;
		private String fileName = "";

		public EpubParseTask(String id, String fileName, int flags, int requestCode) {
			super();
			this.bookId = id;
			this.flags = flags;
			this.fileName = fileName;
			this.requestCode = requestCode;
		}

		@Override
		public void cancel() {

		}

		/**
		 * Installs the reader plugin if needed, then loads the named class from the jar at the
		 * plugin path. Any Throwable is swallowed and null is returned. Each call builds a new
		 * instance, so bits 2 and 8 each get their own reader.
		 */
		public IReader createReader() {
			String flag = "NovelEpubProcessor";
			LogUtils.t(flag, "createReader +++++++");
			IReader reader = null;
			try {
				ReaderPluginManager epubManager;
				epubManager = ReaderPluginManager.getInstance();
				epubManager.installPluginIfNeeded(); // install plugin if necessary
				String jarPath;
				jarPath = epubManager.getPluginPath();
				final String pluginInfo[] = { "mttreader.jar", "com.tencent.mttreader.MTTReader" };
				ModuleLoader jarloader = new ModuleLoader(jarPath, pluginInfo[0], pluginInfo[1], null, null);
				jarloader.setCheckLibFileable(false);
				reader = (IReader) jarloader.createInstance();
			} catch (Throwable e) {

			}
			LogUtils.t(flag, "createReader -------");
			return reader;
		}

		@Override
		public void doRun() {
			String flag = "NovelEpubProcessor";
			LogUtils.t(flag, "doRun step 1:" + flags);
			// When bit 1 is not set, paths[0] stays empty and both reads below use the book
			// directory instead.
			String paths[] = { "" };
			// Set when the reader plug-in could not be made; the task then ends as a failure.
			boolean readerFailed = false;
			if ((flags & 1) > 0)// unzip first
			{
				paths = novelContext.storage.extractEpubFile(bookId, "", fileName);
				LogUtils.t(flag, "extractEpubFile:" + Arrays.deepToString(paths));
			}
			// handleMessage later reads ChapterCount, Title, Author and Cover from this bundle,
			// but only for flags that include bit 2.
			Bundle result = new Bundle();
			if ((flags & 2) > 0) {
				// read the book's meta info into result
				Bundle params = new Bundle();
				// "Path" points at the extracted content and "FilePath" at the epub file in
				// storage.
				params.putString("Path", TextUtils.isEmpty(paths[0]) ? novelContext.storage.getBookDir(bookId)
						.getAbsolutePath()
						: paths[0]);
				params.putString("FilePath", novelContext.storage.getEpubFile(fileName).getAbsolutePath());
				IReader reader = createReader();
				if (reader == null) {
					LogUtils.t(flag, "reader create fail");
					readerFailed = true;
				} else
					reader.doAction(48, params, result);
			}
			if ((flags & 8) > 0) {
				Bundle params = new Bundle();
				params.putString("Path", TextUtils.isEmpty(paths[0]) ? novelContext.storage.getBookDir(bookId)
						.getAbsolutePath()
						: paths[0]);
				params.putString("FilePath", novelContext.storage.getEpubFile(fileName).getAbsolutePath());
				params.putString("EncryptKey", NovelEpubUtils.getEncryptKey(bookId));// 密钥由bookid生成，每部书的epub文件密钥都不同
				IReader reader = createReader();
				// Filled by the reader in its own raw form. parseChapters then converts it to
				// ChapterInfo. If no reader could be made, the list stays empty and no chapters
				// are stored.
				ArrayList chapters = new ArrayList();
				if (reader == null) {
					LogUtils.t(flag, "reader create fail");
					readerFailed = true;
				} else
					reader.doAction(49, params, chapters);
				// pouring chapters into dbmanager...
				LogUtils.t(flag, "size:" + chapters.size());

				if (chapters.size() > 0) {
					ArrayList<ChapterInfo> parsedChapters = new ArrayList<ChapterInfo>();
					NovelEpubUtils.parseChapters(bookId, chapters, parsedChapters, 0, 0, 0);
					// The stored chapter list for the book. Parsed names and paths are merged into
					// it rather than replacing it.
					ArrayList<ChapterInfo> bookChapters = novelContext.getDataManager().getChapterList(bookId);
					// When the book has no stored chapters, one placeholder per parsed chapter is
					// created, with serialId and index running from 1 to n.
					if (bookChapters.size() <= 0) {
						for (int i = 1; i <= parsedChapters.size(); i++) {
							ChapterInfo dc = new ChapterInfo();
							dc.bookId = bookId;
							dc.serialId = i;
							dc.serialName = "第" + i + "章";
							dc.index = i;
							dc.state = 0;
							dc.available = true;
							bookChapters.add(dc);
						}
					}
					int size = bookChapters.size();
					// Position i in bookChapters receives the parsed chapter whose serialId equals i. A
					// parsed chapter whose serialId is bookChapters.size() or more is never copied, and
					// index 0 is filled only by a chapter with serialId 0.
					for (int i = 0; i < size; i++) {
						for (ChapterInfo src : parsedChapters) {
							if (i == src.serialId) {
								ChapterInfo dc = bookChapters.get(i);
								dc.serialName = src.serialName;
								dc.epubPath = src.epubPath;
								dc.parsed = true;
								break;
							}
						}
					}
					LogUtils.t(flag, "result:" + bookChapters.size());
					// The merged list, placeholders included, is written back in a single call.
					novelContext.getDataManager().updateChapterList(bookId, bookChapters, false, true);
				}
			}
			// The handler uses BookId together with arg1 (the flags, equal to the processor's
			// downloadType) to rebuild the map key and remove this processor.
			result.putString("BookId", bookId);
			LogUtils.t(flag, "doRun result:" + result);
			// The result is posted before the epub file is deleted. Without a reader the task fails
			// and the file stays for a later try; otherwise it is deleted whether or not parsing
			// produced anything. A failed delete is ignored.
			Message msg = Message.obtain(handler, readerFailed ? MSG_FAILURE : MSG_FINISH);
			msg.obj = result;
			msg.arg1 = flags;
			msg.arg2 = requestCode;
			msg.sendToTarget();
			try {
				if (!readerFailed)
					FileUtils.delete(novelContext.storage.getEpubFile(fileName));
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Starts, or restarts, the download of url into the local file cache directory under the name
	 * bookId.epub, and reports to the given observer.
	 */
	public class EpubDownloader {

		public String url = "";
		public String bookId = "";

		public TaskObserver observer = null;

		public EpubDownloader(String url, String bookId, TaskObserver listener) {
			super();
			this.url = url;
			this.bookId = bookId;
			this.observer = listener;
		}

		/**
		 * Returns false only when the cache directory is null. true means the download was started
		 * or restarted, not that it finished.
		 */
		public boolean download() {
			boolean ret = false;
			DownloadInfo info = new DownloadInfo();
			info.url = url;
			info.fileName = bookId + ".epub";
			File dir = novelContext.storage.getLocalFileCacheDir();
			if (dir == null) {
				LogUtils.t("NovelEpubProcessor", "localFileCacheDir is null!");
				ret = false;
			} else {
				info.fileFolderPath = dir.getAbsolutePath();
				// Sets bit 0x20 and keeps the other flag bits. notifyUser false keeps the user
				// from being notified by the download manager.
				info.flag = info.flag | 0x20;
				info.notifyUser = false;
				DownloadManager mgr = DownloadManager.getInstance();
				// The observer is added before the download starts, so callbacks from the very
				// first events can reach it.
				mgr.addTaskObserver(url, observer);
				// If a task for this URL already exists, it is moved to the cache folder and
				// restarted by its id, rather than a second download being added.
				if (mgr.getTask(url) != null) {
					DownloadTask old = DownloadProviderHelper.getDownloadTask(url);
					old.setFileFolderPath(dir.getAbsolutePath(), true);
					mgr.restartTask(old.getTaskId());
				} else {
					mgr.startDownload(info);
				}
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * Carries one book through preparation, confirmation, download and parse. It receives download
	 * events as a TaskObserver and engine responses through onNovelEvent. Each step posts to its
	 * own handler, and only the final outcome goes to the outer handler.
	 */
	public class EpubBookProcessor implements TaskObserver, AdCallback {

		public String bookId = "";
		public int downloadType = 0;
		public int chapterIndex = 0;
		public String downloadUrl = "";
		public String epubFileName = "";
		/**
		 * Holds the free chapter count from the URL response, and goes back to -1 once that count
		 * has been stored on the shelf book.
		 */
		public int bookFreeNum = -1;
		/**
		 * A value of 2 selects the alternative size tip in the dialog.
		 */
		public int dialogMode = 1;
		/**
		 * Handles the step messages 20 to 24. The outer handler handles the outcome messages 1 to
		 * 7.
		 */
		public Handler handler = null;
		public boolean autoStart = false;
		public PageCallback callback = null;
		public int readerType = 0;
		/**
		 * Passed with MSG_TASK_STARTED to addCache when the download begins.
		 */
		public int taskType = 18001;

		public EpubBookProcessor(String bookId, String downloadUrl, int downloadType, int chapterIndex,
				boolean autoStart, PageCallback callback, int dialogMode) {
			super();
			this.bookId = bookId;
			this.downloadUrl = downloadUrl;
			this.downloadType = downloadType;
			this.chapterIndex = chapterIndex;
			this.autoStart = autoStart;
			this.callback = callback;
			this.dialogMode = dialogMode;
			// Matches the name EpubDownloader gives the file. It is replaced by the download
			// task's real file name when the download completes.
			epubFileName = this.bookId + ".epub";
			// Registers for engine events. unregister, called from removeProcessor, undoes this.
			novelContext.getEngine().addListener(this);
			initHandler();
		}

		private void initHandler() {
			final String flag = "NovelEpubProcessor";
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					int what = msg.what;
					LogUtils.t(flag, "EpubProcessor handleMessage:" + what);
					switch (what) {
					// After the user feedback, the failure is forwarded as MSG_FAILURE with
					// downloadType and chapterIndex. The outer handler then notifies listeners
					// with false and removes this processor.
					case MSG_PROCESS_FAILED: {
						int type = msg.arg1;
						handleFailure(type);
						Bundle result = new Bundle();
						result.putString("BookId", bookId);
						EpubProcessor.this.handler.obtainMessage(MSG_FAILURE, downloadType, chapterIndex, result)
								.sendToTarget();
					}
						break;
					// If the type is exactly 4, the download alone finishes the job. Otherwise the
					// same bits go to a parse task. For example, type 12 downloads and then builds
					// the chapter list, since the parse ignores bit 4.
					case MSG_DOWNLOAD_COMPLETED: {
						novelContext.getEngine().onEpubDownloaded(bookId);
						if (downloadType == 4) {
							Bundle result = new Bundle();
							result.putString("BookId", bookId);
							EpubProcessor.this.handler.obtainMessage(MSG_FINISH, downloadType, chapterIndex, result)
									.sendToTarget();
						} else {
							EpubParseTask task = new EpubParseTask(bookId, epubFileName, downloadType, chapterIndex);
							TaskManager.getInstance().addTask(task);
						}
						unregisterObserver();
					}
						break;
					// All three ready messages carry the same completionFlags array. A success
					// tries the dialog, which opens only once all three entries are true. Any
					// failure ends the processor.
					case MSG_BOOK_INFO_READY: {
						boolean[] status = (boolean[]) msg.obj;
						LogUtils.t(flag, "prepare:" + describeFlags(status));
						if (status[0]) {
							showDownloadDialog();
						} else {
							handler.obtainMessage(MSG_PROCESS_FAILED, FAIL_BOOK_INFO, 0).sendToTarget();
						}
					}
						break;
					case MSG_EPUB_URL_READY:
						boolean[] status = (boolean[]) msg.obj;
						LogUtils.t(flag, "prepare:" + describeFlags(status));
						if (status[1]) {
							showDownloadDialog();
						} else {
							handler.obtainMessage(MSG_PROCESS_FAILED, FAIL_DOWNLOAD_URL, 0).sendToTarget();
						}
						break;
					case MSG_PAY_INFO_READY:
						boolean[] payFlags = (boolean[]) msg.obj;
						LogUtils.t(flag, "prepare:" + describeFlags(payFlags));
						if (payFlags[2]) {// TYPE_EPUB_BOOK_PAYED_INFO
							showDownloadDialog();
						} else {
							handler.obtainMessage(MSG_PROCESS_FAILED, FAIL_PAY_INFO, 0).sendToTarget();
						}
						break;
					default:
						break;

					}
				}
			};
		}

		private void unregisterObserver() {
			DownloadManager.getInstance().removeTaskObserver(downloadUrl, this);
		}

		/**
		 * Index 0 means the book is on the shelf, 1 that the URL and key were received, and 2 that
		 * the pay info was received. startProcess sets an entry to true at once when its step is
		 * skipped.
		 */
		public boolean[] completionFlags = { false, false, false };
		private NovelLoadingView progressDialog = null;

		/**
		 * Joins the values with no separator for logging. For example, {true, false, true} gives
		 * "truefalsetrue".
		 */
		public String describeFlags(boolean[] flags) {
			String f = "";
			for (int i = 0; i < flags.length; i++) {
				f += (flags[i] ? true : false);
			}
			return f;
		}

		/**
		 * Detaches only from engine events. The download observer is removed by
		 * unregisterObserver.
		 */
		public void unregister() {
			novelContext.getEngine().removeObserver(this);
		}

		/**
		 * The network state picks the toast: with no connection, every case except cancel and
		 * start failure shows the no-network message. Download failures leave the loading view
		 * alone, because it is already gone by the time a download runs.
		 */
		protected void handleFailure(int type) {
			String flag = "NovelEpubProcessor";
			LogUtils.t(flag, "handerFail:" + type);
			boolean netConn = Apn.isNetworkConnected();
			switch (type) {
			case FAIL_CANCELED:
				LogUtils.t(flag, "download canceled");
				break;
			case FAIL_BOOK_INFO:
				removeFloatingView(progressDialog);
				if (netConn) {
					ToastUtils.show(StringRes.novel_epub_info_fail, 0);
				} else {
					ToastUtils.show(StringRes.novel_no_network, 0);
				}
				break;
			case FAIL_DOWNLOAD_URL:
			case FAIL_PAY_INFO:
				removeFloatingView(progressDialog);
				if (netConn) {
					ToastUtils.show(StringRes.novel_epub_url_fail, 0);
				} else {
					ToastUtils.show(StringRes.novel_no_network, 0);
				}
				break;
			case FAIL_DOWNLOAD: {
				unregisterObserver();
				if (netConn) {
					ToastUtils.show(StringRes.novel_epub_download_fail, 0);
				} else {
					ToastUtils.show(StringRes.novel_no_network, 0);
				}
			}
				break;
			case FAIL_START_DOWNLOAD:
				ToastUtils.show(StringRes.novel_epub_start_download_fail, 0);
				break;
			default:
				break;
			}
		}

		/**
		 * The loading view is shown only when the callback is a NovelBaseContainer. For any other
		 * callback, adding and removing it both do nothing.
		 */
		public void addFloatingView(View v) {
			if (callback != null) {
				if (callback instanceof NovelBaseContainer) {
					((NovelBaseContainer) callback).addFloatingView(v, false);
				}
			}
		}

		public void removeFloatingView(View v) {
			if (callback != null) {
				if (callback instanceof NovelBaseContainer) {
					((NovelBaseContainer) callback).removeFloatingView(v);
				}
			}
		}

		@Override
		public void onNovelEvent(NovelEvent event) {
			String flag = "NovelEpubProcessor";
			LogUtils.t(flag, "callback:" + event);
			// Events for other books, or with an empty id, are ignored. The id comparison ignores
			// case.
			if (TextUtils.isEmpty(event.bookId) || !event.bookId.equalsIgnoreCase(bookId)) {
				return;
			}
			if (event.type == TYPE_EPUB_BOOK_INFO) {
				// Responds only to the request id that startProcess passes to markBookAsHistory.
				if (event.infoType == TASK_ADD_BOOK) {
					if (!event.success) {
						completionFlags[0] = false;
						handler.obtainMessage(MSG_BOOK_INFO_READY, completionFlags).sendToTarget();
					} else {
						completionFlags[0] = event.success;
						handler.obtainMessage(MSG_BOOK_INFO_READY, completionFlags).sendToTarget();
					}
				}
			} else if (event.type == TYPE_EPUB_URL_N_KEY) {
				LogUtils.t(flag, "TYPE_NOVEL_EPUB_URL_N_KEY success=" + event.success);
				if (event.extraData == TASK_GET_EPUB_URL) {
					if (event.success && event.data != null) {
						getEpubBookInfoRsp urlRsp = (getEpubBookInfoRsp) event.data;
						// The URL and the free chapter count are copied onto the shelf book if it
						// exists. The epub key is saved in settings even when there is no shelf
						// book.
						downloadUrl = urlRsp.downloadUrl;
						bookFreeNum = urlRsp.freeChapterNum;
						LogUtils.t(flag, "mDownloadUrl:" + downloadUrl + ",mBookFreeNum:" + bookFreeNum);
						NovelBookInfo bookInfo = novelContext.getDataManager().findShelfBookById(bookId, 2, 0);
						LogUtils.t(flag, "noveinfo:" + (bookInfo != null));
						if (bookInfo != null) {
							bookInfo.freeChapterNum = bookFreeNum;
							bookInfo.epubDownloadUrl = downloadUrl;
							novelContext.getDataManager().updateBookInfo(bookInfo);
							bookFreeNum = -1;
						}
						NovelSettingManager.getInstance().saveEpubKey(event.bookId, urlRsp.epubKey);
						completionFlags[1] = event.success;
						handler.obtainMessage(MSG_EPUB_URL_READY, completionFlags).sendToTarget();
					} else {
						completionFlags[1] = false;
						handler.obtainMessage(MSG_EPUB_URL_READY, completionFlags).sendToTarget();
					}
				}
			} else if (event.type == TYPE_EPUB_BOOK_PAYED_INFO) {
				LogUtils.t(flag, "TYPE_EPUB_BOOK_PAYED_INFO");
				if (event.extraData == TASK_GET_PAY_INFO) {
					if (event.success && event.data != null) {
						getCpBookPayInfoResp payInfoRsp = (getCpBookPayInfoResp) event.data;
						NovelBookInfo bookInfo = novelContext.getDataManager().findShelfBookById(bookId, 2, 0);
						if (bookInfo != null) {
							// Paid status is compared as 0 or 1 and written only when it differs.
							// For example, if the server says paid and the stored book is unpaid,
							// payStatus 1 is saved.
							int serverPaid = payInfoRsp.paid ? 1 : 0;
							int storedPaid = bookInfo.isPaid() ? 1 : 0;
							LogUtils.t(flag, "tmp:" + serverPaid + ",now:" + storedPaid);
							if (serverPaid != storedPaid) {
								bookInfo.payStatus = serverPaid;
								novelContext.getDataManager().updateBookInfo(bookInfo);
							}
						}
						completionFlags[2] = event.success;
						handler.obtainMessage(MSG_PAY_INFO_READY, completionFlags).sendToTarget();
					} else {
						completionFlags[2] = false;
						handler.obtainMessage(MSG_PAY_INFO_READY, completionFlags).sendToTarget();
					}
				}
			}
		}

		/**
		 * Without autoStart or a callback, it goes straight to download or parse, with no
		 * preparation or dialog. Otherwise it either finishes at once or starts the three
		 * preparation requests, whose answers arrive through onNovelEvent.
		 */
		public void startProcess() {
			String flag = "NovelEpubProcessor";
			LogUtils.t(flag, "startProcess:" + downloadType + "," + autoStart);
			if (!autoStart || callback == null) {
				downloadAndParse();
			} else {

				BookCacheInfo cache = novelContext.getCacheManager().findCacheInfo(bookId);
				LogUtils.t(flag, "startProcess:" + cache);
				// Status 3 is what onTaskCompleted writes when a download finishes. An already
				// downloaded book therefore finishes at once with chapterIndex forced to 1, and
				// with no parse and no metadata update.
				if (cache != null && cache.status == 3) {
					chapterIndex = 1;
					Bundle result = new Bundle();
					result.putString("BookId", bookId);
					Message msg = Message.obtain(EpubProcessor.this.handler, MSG_FINISH);
					msg.obj = result;
					msg.arg1 = downloadType;
					msg.arg2 = chapterIndex;
					msg.sendToTarget();
				} else {
					progressDialog = new NovelLoadingView(ContextHolder.getAppContext(), novelContext);
					progressDialog.setLoadingType(1, ResourceUtils.getString(StringRes.novel_loading), ResourceUtils
							.getColor(ColorRes.novel_loading_bg),
							ResourceUtils.getColor(ColorRes.novel_loading_fg), 1);
					addFloatingView(progressDialog);
					// A book not yet on the shelf is added as history, and that answer comes back
					// through onNovelEvent. A book already on the shelf counts as done for that
					// step.
					if (novelContext.getDataManager().findShelfBookById(bookId, 2, 0) == null) {
						NovelBookInfo bookInfo = new NovelBookInfo(bookId, 0);
						bookInfo.sourceType = 1;
						bookInfo.bookType = 1;
						novelContext.getDataManager().markBookAsHistory(bookInfo, TASK_ADD_BOOK);
					} else {
						completionFlags[0] = true;
					}
					// The URL request is always made. Pay info is asked for only when a user is
					// logged in and has a token; otherwise that step counts as done.
					novelContext.getEngine().requestEpubUrlnKeyInfo(bookId, TASK_GET_EPUB_URL);
					AccountManager am = AccountManager.getInstance();
					if (am.isUserLoggedIn() && am.hasToken()) {
						novelContext.getEngine().requestEpubBookPayedInfos(bookId, 0, TASK_GET_PAY_INFO);
					} else {
						completionFlags[2] = true;
					}
				}

			}

		}

		/**
		 * Returns without effect until all three flags are true. It then removes the loading view
		 * and builds the dialog only if none is already showing.
		 */
		void showDownloadDialog() {
			final String flag = "NovelEpubProcessor";
			LogUtils.t(flag, "showDownloadDialog:" + describeFlags(completionFlags));
			if (completionFlags[0] && completionFlags[1] && completionFlags[2]) {
				removeFloatingView(progressDialog);
				progressDialog = null;
				if (confirmDialog == null || !confirmDialog.isShowing()) {
					String okText = ResourceUtils.getString(StringRes.novel_download_ok);
					String cancelText = ResourceUtils.getString(StringRes.novel_download_cancel);
					QBDialogBuilder builder = new QBDialogBuilder();
					builder.setNegativeButton(cancelText, 1);
					builder.setPositiveButton(okText, 3);
					builder.setTitle(ResourceUtils.getString(StringRes.novel_epub_download_title));
					long size = 0;
					NovelBookInfo bookInfo = novelContext.getDataManager().findShelfBookById(bookId, 2, 0);
					// fileSize is in KB and is truncated to an int, then scaled to bytes. For
					// example, 2048 KB becomes 2,097,152 bytes. A missing size shows as 0.
					if (bookInfo != null) {
						size = (int) bookInfo.fileSize;
					}
					size *= 1024;
					String tips = ResourceUtils.formatString(StringRes.novel_epub_size_tip,
							new Object[] { StringUtils.getSizeStringByPrecision(size, 1) });
					if (2 == dialogMode) {
						tips = ResourceUtils.formatString(StringRes.novel_epub_size_tip_million,
								new Object[] { StringUtils.getSizeStringByPrecision(size, 1) });
					}
					// Newlines are turned into CRLF so they match the lines appended below.
					tips = tips.replaceAll("\n", "\r\n");
					File dir = StorageUtils.getSdcardDir();
					if (dir != null) {
						long available = FileUtils.getSdcardFreeSpace(dir.getAbsolutePath());
						// The low-space note is added when free space is 0 to twice the book size.
						// For example, a 2 MB book with 3 MB free gets the note. A negative
						// free-space value adds nothing.
						if (available >= 0 && available <= size * 2) {
							String sizeTips = StringUtils.getSizeStringByPrecision(available, 1);
							tips += "\r\n" + ResourceUtils.formatString(StringRes.novel_sdcard_space_low,
									new Object[] { sizeTips });
						}
					}
					if (!Apn.isWifiMode()) {
						tips += "\r\n" + ResourceUtils.getString(StringRes.novel_not_wifi_tip);
					}
					builder.setMessage(tips);
					confirmDialog = builder.create();
					if (confirmDialog != null) {
						confirmDialog.setOnButtonClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								// This branch continues only with a network connection. It
								// dismisses the dialog, sets a shelf book's listType to 0 (saving
								// it and setting book state 2 only when the value differed) and
								// calls downloadAndParse. Without a network the dialog stays open
								// and a toast is shown.
								case 100:
									if (novelContext.appType == 0) {
										StatManager.getInstance().userAction("AKH60");
									} else {
										StatManager.getInstance().userAction("AKP67");
									}
									if (Apn.isNetworkConnected()) {
										confirmDialog.dismiss();
										NovelBookInfo bookInfo = novelContext.getDataManager().findShelfBookById(bookId, 2, 0);
										if (bookInfo != null) {
											if (bookInfo.listType != 0) {
												bookInfo.listType = 0;
												novelContext.getDataManager().insertOrUpdateShelfBook(bookInfo,
														TASK_UPDATE_BOOK);
												novelContext.getEngine().setBookState(bookId, 2);
											}
										}
										downloadAndParse();
									} else {
										ToastUtils.show(StringRes.novel_no_network, 0);
									}
									break;
								// This button, and cancelling the dialog below, both report
								// FAIL_CANCELED, which ends the processor with MSG_FAILURE.
								case 101: {
									confirmDialog.dismiss();
									handler.obtainMessage(MSG_PROCESS_FAILED, FAIL_CANCELED, 0).sendToTarget();
								}
									break;
								default:
									break;
								}
							}
						});
						confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								handler.obtainMessage(MSG_PROCESS_FAILED, FAIL_CANCELED, 0).sendToTarget();
							}
						});
						confirmDialog.show();
						if (novelContext.appType == 0) {
							StatManager.getInstance().userAction("AKH59");
						} else {
							StatManager.getInstance().userAction("AKP66");
						}
					}
				}

			}
		}

		QBDialog confirmDialog = null;

		/**
		 * With bit 4 set, the download runs and parsing follows in MSG_DOWNLOAD_COMPLETED.
		 * Otherwise the existing file is parsed at once. A download that cannot start is reported
		 * as FAIL_START_DOWNLOAD.
		 */
		void downloadAndParse() {
			String flag = "NovelEpubProcessor";
			LogUtils.t(flag, "downloadAndParser:" + downloadType);
			if ((downloadType & 4) > 0) {
				EpubDownloader downloader = new EpubDownloader(downloadUrl, bookId, this);
				boolean bRet = downloader.download();
				if (!bRet) {
					handler.obtainMessage(MSG_PROCESS_FAILED, FAIL_START_DOWNLOAD, 0).sendToTarget();
				}
			} else {
				EpubParseTask task = new EpubParseTask(bookId, epubFileName, downloadType, chapterIndex);
				TaskManager.getInstance().addTask(task);
			}
		}

		@Override
		public void onTaskCreated(Task task) {
			LogUtils.t("NovelEpubProcessor", "onTaskCreated:" + task.getTaskUrl());
			// Only filters by URL. Creating a task changes no state.
			if (!downloadUrl.equalsIgnoreCase(task.getTaskUrl())) {
				return;
			}
		}

		@Override
		public void onTaskStarted(Task task) {
			LogUtils.t("NovelEpubProcessor", "onTaskStarted:" + task.getTaskUrl());
			// The cache record is created with the book's serial count as its total, and only when
			// a shelf book is found. Without one, no record exists, and progress and completion
			// updates are skipped.
			if (!downloadUrl.equalsIgnoreCase(task.getTaskUrl())) {
				return;
			}
			EpubProcessor.this.handler.obtainMessage(MSG_UPDATE_DOWNLOAD_STATE).sendToTarget();
			NovelBookInfo bookInfo = novelContext.getDataManager().findShelfBookById(bookId, 0, readerType);
			LogUtils.t("NovelEpubProcessor", "onTaskStarted:" + bookInfo);
			if (bookInfo != null) {
				EpubProcessor.this.handler.obtainMessage(MSG_TASK_STARTED,
						new Object[]{bookId, Integer.valueOf(bookInfo.serialCount), Integer.valueOf(taskType)})
						.sendToTarget();
				EpubProcessor.this.handler.obtainMessage(MSG_NOTIFY_EPUB_DOWNLOAD, bookId).sendToTarget();
				novelContext.getEngine().setBookState(bookId, 3);
			}
		}

		@Override
		public void onTaskProgress(Task task) {
			LogUtils.t("NovelEpubProcessor", "onTaskProgress:" + task.getTaskUrl());
			if (downloadUrl.equalsIgnoreCase(task.getTaskUrl())) {
				BookCacheInfo novelCache = novelContext.getCacheManager().findCacheInfo(bookId);
				if (novelCache != null) {
					DownloadTask downloadTask = (DownloadTask) task;
					LogUtils.t("NovelEpubProcessor", "downloadedsize : " + downloadTask.getDownloadedSize()
							+ ",totalsize:" + downloadTask.getTotalSize());
					// Progress is a percentage. For example, 512 of 2048 bytes gives 25.0.
					novelCache.progress = (downloadTask.getDownloadedSize() * 1.0f / downloadTask.getTotalSize())
							* 100.0f;
					LogUtils.t("NovelEpubProcessor", "novelCache.progress : " + novelCache.progress);

					novelContext.getCacheManager().updateInfo(novelCache);
					EpubProcessor.this.handler.obtainMessage(MSG_NOTIFY_EPUB_DOWNLOAD, bookId).sendToTarget();
				}
			}
		}

		@Override
		public void onTaskExtEvent(Task task) {
			LogUtils.t("NovelEpubProcessor", "onTaskExtEvent:" + task.getTaskUrl());
			if (downloadUrl.equalsIgnoreCase(task.getTaskUrl())) {
				// An extended task event is treated as a download failure.
				handler.obtainMessage(MSG_PROCESS_FAILED, FAIL_DOWNLOAD, 0).sendToTarget();
			}
		}

		@Override
		public void onTaskCompleted(Task task) {
			LogUtils.t("NovelEpubProcessor", "onTaskCompleted:" + task.getTaskUrl());
			if (downloadUrl.equalsIgnoreCase(task.getTaskUrl())) {
				DownloadTask downloadTask = (DownloadTask) task;
				// The real file name replaces the default, so the parse task opens the file that
				// was actually written.
				epubFileName = downloadTask.getFileName();
				if (novelContext.appType == 0) {
					StatManager.getInstance().userAction("AKH63");
				} else {
					StatManager.getInstance().userAction("AKP70");
				}
				// The record is made on the main thread when the task starts, so it is completed
				// there too, after that message.
				EpubProcessor.this.handler.post(new Runnable() {
					public void run() {
						BookCacheInfo novelCache = novelContext.getCacheManager().findCacheInfo(bookId);
						if (novelCache != null) {
							novelCache.progress = 100f;
							novelCache.status = 3;
							novelContext.getCacheManager().updateInfo(novelCache);
							EpubProcessor.this.handler.obtainMessage(MSG_NOTIFY_EPUB_DOWNLOAD, bookId).sendToTarget();
						}
					}
				});
				// The step message starts the parse or finishes the job. The outer message clears
				// the download helper's tasks.
				handler.obtainMessage(MSG_DOWNLOAD_COMPLETED).sendToTarget();
				EpubProcessor.this.handler.obtainMessage(MSG_FINISH_NOTIFY_DOWNLOAD).sendToTarget();
			}
		}

		@Override
		public void onTaskFailed(Task task) {
			LogUtils.t("NovelEpubProcessor", "onTaskFailed:" + task.getTaskUrl());
			if (downloadUrl.equalsIgnoreCase(task.getTaskUrl())) {
				handler.obtainMessage(MSG_PROCESS_FAILED, FAIL_DOWNLOAD, 0).sendToTarget();
			}
		}

	}

	// messages handled by this processor on the main thread
	public static final int MSG_FINISH = 1;
	public static final int MSG_CLEAR_LISTENERS = 2;
	public static final int MSG_FAILURE = 3;
	public static final int MSG_NOTIFY_EPUB_DOWNLOAD = 4;
	public static final int MSG_FINISH_NOTIFY_DOWNLOAD = 5;
	public static final int MSG_UPDATE_DOWNLOAD_STATE = 6;
	public static final int MSG_TASK_STARTED = 7;

	// messages handled by each book processor
	public static final int MSG_DOWNLOAD_COMPLETED = 20;
	public static final int MSG_PROCESS_FAILED = 21;
	public static final int MSG_BOOK_INFO_READY = 22;
	public static final int MSG_EPUB_URL_READY = 23;
	public static final int MSG_PAY_INFO_READY = 24;

	// failure types passed with MSG_PROCESS_FAILED
	public static final int FAIL_BOOK_INFO = 1;
	public static final int FAIL_DOWNLOAD = 2;
	public static final int FAIL_CANCELED = 3;
	public static final int FAIL_DOWNLOAD_URL = 4;
	public static final int FAIL_PAY_INFO = 5;
	public static final int FAIL_START_DOWNLOAD = 6;

	/**
	 * The request ids must match those passed to the data manager, because onNovelEvent filters on
	 * them.
	 */
	private static final int TYPE_EPUB_BOOK_INFO = 12;
	private static final int TYPE_EPUB_URL_N_KEY = 44;
	private static final int TYPE_EPUB_BOOK_PAYED_INFO = 46;
	private static final int TASK_ADD_BOOK = 315;
	private static final int TASK_UPDATE_BOOK = 316;
	private static final int TASK_GET_EPUB_URL = 321;
	private static final int TASK_GET_PAY_INFO = 341;

	/**
	 * Returns false for unknown codes, so the Handler falls back to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String flag = "NovelEpubProcessor";
		int what = msg.what;
		LogUtils.t(flag, "handleMessage:" + what);
		switch (what) {
		case MSG_FINISH: {
			Bundle result = (Bundle) msg.obj;
			String bookId = result.getString("BookId");
			int downloadType = msg.arg1;
			int requestCode = msg.arg2;
			// Metadata is applied only when bit 2 was in the flags and the book was read, so a
			// finish without a parse (a book already downloaded) keeps the chapter counts. An
			// empty title, author or cover keeps the stored value.
			if ((downloadType & 2) > 0 && result.containsKey("ChapterCount")) {
				int latestChapter = result.getInt("ChapterCount");
				String title = result.getString("Title");
				String author = result.getString("Author");
				String cover = result.getString("Cover");
				NovelBookInfo bookInfo = novelContext.getDataManager().findShelfBookById(bookId, 2, 0);
				if (bookInfo != null) {
					if (!TextUtils.isEmpty(title)) {
						bookInfo.bookName = title;
					}
					if (!TextUtils.isEmpty(author)) {
						bookInfo.author = author;
					}
					if (!TextUtils.isEmpty(cover)) {
						bookInfo.coverUrl = cover;
					}
					// All three counters take ChapterCount. For example, 30 sets serialCount,
					// latestSerialId and downloadedSerial to 30.
					bookInfo.serialCount = latestChapter;
					bookInfo.latestSerialId = latestChapter;
					bookInfo.downloadedSerial = latestChapter;
					novelContext.getDataManager().updateBookInfo(bookInfo);
				}
				LogUtils.t(flag, "MSG_FINISH:" + bookInfo);
			}
			// Listeners are told before removal. removeProcessor builds the key from arg1, which
			// every sender sets to the processor's downloadType.
			notifyProcessFinish(bookId, true, requestCode);
			removeProcessor(bookId, downloadType);
		}
			break;
		case MSG_CLEAR_LISTENERS:
			clearListeners();
			break;
		case MSG_NOTIFY_EPUB_DOWNLOAD:
			notifyEpubDownload((String) msg.obj);
			break;
		case MSG_FAILURE: {
			Bundle result = (Bundle) msg.obj;
			String bookId = result.getString("BookId");
			int downloadType = msg.arg1;
			// arg2 carries the processor's chapterIndex, passed on as the requestCode.
			notifyProcessFinish(bookId, false, msg.arg2);
			removeProcessor(bookId, downloadType);
		}
			break;
		case MSG_FINISH_NOTIFY_DOWNLOAD:
			novelContext.getDownloadHelper().clearTasks();
			break;
		case MSG_UPDATE_DOWNLOAD_STATE:
			// Passing null clears the download helper's callback.
			novelContext.getDownloadHelper().setCallback((NovelDownloadHelper.DownloadCallback) null);
			break;
		case MSG_TASK_STARTED: {
			// The order is bookId, serialCount and taskType, as packed in onTaskStarted.
			Object args[] = (Object[]) msg.obj;
			String bookId = (String) args[0];
			Integer total = (Integer) args[1];
			Integer taskType = (Integer) args[2];
			// serialCount becomes the total of the new cache record.
			novelContext.getCacheManager().addCache(bookId, total.intValue(), taskType.intValue());
		}
			break;
		default:
			return false;
		}
		return true;
	}

}
