package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.browser.push.JceUtils;
import com.tencent.mtt.external.novel.base.MTT.Anchor;
import com.tencent.mtt.external.novel.base.MTT.BookSerial;
import com.tencent.mtt.external.novel.base.MTT.GetChapterByIdRsp;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdRsp;
import com.tencent.mtt.external.novel.base.MTT.UpdateChapterRsp;
import com.tencent.mtt.external.novel.base.MTT.doSignRsp;
import com.tencent.mtt.external.novel.base.MTT.getSignInfoRsp;
import com.tencent.mtt.external.novel.base.engine.callback.NovelCallback;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.sink.ReportSink;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;

/**
 * Receives the WUP replies for novel requests and hands the parsed results to the handler as
 * numbered messages. Failure paths end in notifyRequestDone or an error report.
 */
@SuppressLint("UseSparseArrays")
public class NovelEngine implements IWUPRequestCallBack, WupManager.Callback {
	private static int DEFAULT_CHAP_LIMIT = 1000;

	/**
	 * Per book id. It is set to true once a chapter-diff reply (retCode 0) has been handled,
	 * whatever the result of the diff.
	 */
	public Map<String, Boolean> flags = new HashMap<String, Boolean>();
	public Map<Integer, Integer> cmdIdMap = new HashMap<Integer, Integer>();
	final int cpId;
	ChapterLoader chapterManager = null;
	Handler handler;	
	NovelContext bookContext;
	/**
	 * 
	 * 获取小说信息
	 * 
	 */
	private void onGetNovelInfoCompleted(WUPRequestBase requestBase,
			WUPResponseBase responseBase) {
		LogUtils.t("NovelEngine", "onGetNovelInfoCompleted");

		BookRequestContext requestAttach = (BookRequestContext) requestBase
				.getBindObject();
		NovelErrorReporter reporter = new NovelErrorReporter(requestAttach.bookId);
		Integer ret = responseBase.getReturnCode();
		// A null return code counts as failure, like any non-zero code. Only action 312 files an
		// error report (code 8 here, 9 below).
		if (ret == null || ret.intValue() != 0) {
			if (requestAttach.action == 312)
				reporter.setErrorCode(Integer.valueOf(8)).setDetail("" + ret).report("fail");
			notifyRequestDone(requestBase);
			return;
		}
		LogUtils.t("NovelEngine", "onGetNovelInfoCompleted result:"
				+ ret.intValue());

		NovelCmdRsp cmd = (NovelCmdRsp) responseBase.get("stRsp");
		if (cmd == null) {
			if (requestAttach.action == 312)
				reporter.setErrorCode(Integer.valueOf(9)).report("fail");
			notifyRequestDone(requestBase);
			return;
		}
		LogUtils.t("NovelEngine", "onGetNovelInfoCompleted server msg = "
				+ cmd.status.message);

		GetInfoDataRsp rsp = (GetInfoDataRsp) JceUtils.parseData(
				GetInfoDataRsp.class, cmd.data);

		Message msg = Message.obtain();
		msg.what = 63;
		// The message is posted even when the payload fails to parse. arg1 tells the receiver
		// whether obj[0] is usable, and arg2 carries the server status code.
		msg.arg1 = (rsp == null ? 0 : 1);
		msg.arg2 = cmd.status.code;
		// The receiver expects this order: [0] the parsed GetInfoDataRsp or null, [1] the request
		// context.
		Object[] aObject = new Object[2];
		aObject[0] = rsp;
		aObject[1] = requestAttach;

		msg.obj = aObject;
		handler.sendMessage(msg);
	}

	private void onGetSignInfoCompleted(WUPRequestBase requestBase,
			WUPResponseBase responseBase) {
		Integer retCode = responseBase.getReturnCode();
		LogUtils.t("NovelEngine", "onGetSignInfoCompleted code = "
				+ retCode);

		if (retCode != null && retCode.intValue() == 0) {
			NovelCmdRsp cmd = (NovelCmdRsp) responseBase.get("stRsp");
			if (cmd == null) {
				notifyRequestDone(requestBase);
				return;
			}
			LogUtils.t("NovelEngine", "onGetSignInfoCompleted server msg = "
					+ cmd.status.message);

			getSignInfoRsp rsp = (getSignInfoRsp) JceUtils.parseData(
					getSignInfoRsp.class, cmd.data);
			if (rsp == null) {
				notifyRequestDone(requestBase);
				return;
			}

			// Posted only on full success. Every failure path goes through notifyRequestDone
			// instead.
			Message msg = Message.obtain();
			msg.what = 82;
			msg.arg1 = 1;
			msg.obj = rsp;
			handler.sendMessage(msg);

		} else {
			LogUtils.t("NovelEngine", "getSignInfoRsp result error code = "
					+ retCode);
			notifyRequestDone(requestBase);
		}
	}

	private void onDoUserCenterSignCompleted(WUPRequestBase requestBase,
			WUPResponseBase responseBase) {
		Integer retCode = responseBase.getReturnCode();
		LogUtils.t("NovelEngine", "onDoUserCenterSignCompleted code = "
				+ retCode);

		if (retCode != null && retCode.intValue() == 0) {
			NovelCmdRsp cmd = (NovelCmdRsp) responseBase.get("stRsp");
			if (cmd == null) {
				notifyRequestDone(requestBase);
				return;
			}
			LogUtils.t("NovelEngine",
					"onDoUserCenterSignCompleted server msg = " + cmd.status.message);

			doSignRsp rsp = (doSignRsp) JceUtils.parseData(
					doSignRsp.class, cmd.data);
			if (rsp == null) {
				notifyRequestDone(requestBase);
				return;
			}

			Message msg = Message.obtain();
			msg.what = 83;
			msg.arg1 = 1;
			msg.obj = rsp;
			handler.sendMessage(msg);
		} else {
			LogUtils.t("NovelEngine",
					"onDoUserCenterSignCompleted result error code = "
							+ retCode);
			notifyRequestDone(requestBase);
		}
	}

	private void onOptChpListCompleted(WUPRequestBase requestBase,
			final WUPResponseBase responseBase) {
		LogUtils.t("NovelEngine", "onOptChpListCompleted");
		final BookRequestContext requestAttach = (BookRequestContext) requestBase
				.getBindObject();
		// Returns without notifying anyone. A reply with no bound context is dropped.
		if (requestAttach == null || requestAttach.context == null) {
			return;
		}
		String bookId = requestAttach.bookId;
		NovelBookInfo book = requestAttach.book;
		boolean isFirstReq = requestAttach.firstRequest;
		String sn = requestAttach.sn;
		int chapId = requestAttach.chapId;
		int count_test = requestAttach.count;
		Stack<Integer> queueRanges = requestAttach.book.queueRanges;
		int start = requestAttach.start;
		int limit = requestAttach.limit;
		boolean reverseOrder = requestAttach.reverseOrder;
		NovelCallback callback = requestAttach.callback;

		Integer code = responseBase.getReturnCode();
		// Failures are reported only when chapId > 0, meaning the request was tied to a chapter.
		// Plain list refreshes fail silently.
		if (code == null || code.intValue() != 0) {
			if (chapId > 0) {
				new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail("retcode=" + code).report("fail");
				new QualityReport(bookContext.reportSource, 7, bookId).setErrorCode("17").setDetail("retcode=" + code).report("0");
			}
			return;
		}

		LogUtils.t("NovelEngine", "onOptChpListCompleted code = " + code);

		NovelCmdRsp cmd = (NovelCmdRsp) responseBase.get("stRsp");
		if (cmd == null) {
			if (chapId > 0) {
				new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail("stRsp=null").report("fail");
				new QualityReport(bookContext.reportSource, 7, bookId).setErrorCode("17").setDetail("stRsp=null").report("0");
			}
			return;
		}
		LogUtils.t(
				"NovelEngine",
				"onOptChpListCompleted msg = "
						+ (cmd == null || cmd.status == null ? null : cmd.status.message));

		UpdateChapterRsp rsp = (UpdateChapterRsp) JceUtils.parseData(
				UpdateChapterRsp.class, cmd.data);

		LogUtils.t("NovelEngine", "onOptChpListCompleted is:"
				+ (rsp == null ? "null" : "not null"));
		if (rsp == null) {
			if (chapId > 0) {
				new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail("chapterRsp=null").report("fail");
				new QualityReport(bookContext.reportSource, 7, bookId).setErrorCode("17").setDetail("chapterRsp=null").report("0");
			}
			return;
		}

		ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
		ArrayList<ChapterInfo> saveChpList = new ArrayList<ChapterInfo>();
		// retCode picks the branch: 0 diff, 1 remain, 2 append, 3 need anchor, 4 cover. Any other
		// value does nothing.
		final int nActionType = rsp.retCode;
		LogUtils.t("NovelEngine",
				"onOptChpListCompleted retCode is:" + nActionType
						+ ", firstReq=" + isFirstReq);

		final ReportSink reportsink = new QualityReport(bookContext.reportSource, 7, bookId).getSink();		
		reportsink.record(4, new Object[]{nActionType, Boolean.valueOf(reverseOrder), chapId});

		if (nActionType == 0) // diff chapter
		{
			ArrayList<Integer> serverlist = rsp.chapterIds;
			// ArrayList.clone is shallow. makeDiff can change this list's membership without
			// touching requestAttach.chapters, but the ChapterInfo objects are shared.
			ArrayList<ChapterInfo> locallist = (ArrayList<ChapterInfo>) requestAttach.chapters.clone();
			// A missing server or local list only uploads a diagnostic stat. The diff below still
			// runs with the null value.
			if (null == serverlist || null == locallist) {
				StringBuffer sb = new StringBuffer();
				sb.append("chapter-diff-");
				sb.append(reverseOrder).append("-");
				sb.append(bookId).append("-");
				if (null == serverlist) {
					sb.append("sn-");
				}
				if (null == locallist) {
					sb.append("cn-");
				}
				sb.append(AccountManager.getInstance().getUserId())
						.append("-");
				sb.append(WupManager.getInstance().getDeviceId())
						.append("-");
				sb.append(System.currentTimeMillis());
				Map<String, String> map = new HashMap<String, String>();
				map.put(bookId, sb.toString());
				StatManager.getInstance().upload(
						"MTT_UPLOAD_NOVEL_DIFF", map);
			}
			ArrayList<Integer> reqlist = makeDiff(serverlist, locallist,
					saveChpList);

			flags.put(bookId, true);

			// A second request goes out for the missing chapters if any are missing, an input is
			// null, or the local list is shorter than the server's. It returns early, so nothing
			// is saved and the cookie is not updated yet.
			if (reqlist == null || reqlist.size() > 0 || locallist == null || serverlist == null || locallist.size() < serverlist.size())
			{
				reportsink.record(4, new Object[]{"_E_UPDATE_CHAPTER_DIFF", 20, reqlist == null ? -1 : reqlist.size(), 
																										locallist == null ? -1 : locallist.size(), serverlist == null ? -1 : serverlist.size()});
				
				requestDiffChapter(bookId, sn, reqlist, saveChpList, rsp.cookie,
						chapId, queueRanges, limit, start, callback);
				return;
			}
			Collections.sort(saveChpList, new ChapterComparator());
			for(ChapterInfo item : saveChpList){
				chapterList.add(item);
			}
			
			reportsink.record(4, new Object[]{"_E_UPDATE_CHAPTER_DIFF", 10, reqlist == null ? -1 : reqlist.size(), 
					locallist == null ? -1 : locallist.size(), serverlist == null ? -1 : serverlist.size(), chapterList.size()});
			
			// With no target chapter the full list goes to listeners. Otherwise only the loader's
			// list is refreshed.
			if (chapId <= 0) {
				notifyChapterList(bookId, 1, limit, saveChpList, null);
			} else {
				chapterManager.updateChapterList(bookId, saveChpList, true, false);				
			}
			
			// The cookie is updated only after saveChapters returns normally.
			if (chapterList.size() > 0) {
				try {
					chapterManager.saveChapters(bookId, start, sn, chapterList, true, chapId, queueRanges, requestAttach.callback);
					bookContext.syncManager.updateCookie(bookId, rsp.cookie);
					return;
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
			else
				notifyCallback(bookId, callback);
			// Reached after an empty list or a save that threw. Either case is reported as a
			// failure when chapId > 0.
			if (chapId > 0) {
				new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail("_E_UPDATE_CHAPTER_DIFF").report("fail");
				new QualityReport(bookContext.reportSource, 7, bookId).setErrorCode("17").setDetail("_E_UPDATE_CHAPTER_DIFF").report("0");
			}
			
		} 
		else if (nActionType == 1) {
			reportsink.record(4, new Object[]{"_E_UPDATE_CHAPTER_REMAIN", chapId, DebugFormat.describeRanges(queueRanges, true)});
			
			if (chapId > 0) {
				notifyContentRequest(bookId, chapId, count_test, queueRanges,
						start);
			} else {
				Message msg = Message.obtain();
				msg.what = 85;
				msg.obj = requestAttach;
				handler.sendMessage(msg);
			}
			
			notifyCallback(bookId, callback);
		} else if (nActionType == 2 || nActionType == 4) {
			// Cover replies (4) and first requests are accepted as they are. A later append must
			// first check that the local tail still matches the server anchor.
			boolean isSuccess = (isFirstReq || nActionType == 4);
			
			String prefix;
			if (nActionType == 4)
				prefix = "_E_UPDATE_CHAPTER_COVER"; 
			else
				prefix = "_E_UPDATE_CHAPTER_APPEND";
			
			reportsink.record(4, new Object[]{prefix, 10, isFirstReq, isSuccess, DebugFormat.describeSerialList(rsp.serials),  DebugFormat.describeRanges(queueRanges, true)});

			boolean needMerge = false;
			if (!isSuccess) {
				saveChpList = (ArrayList<ChapterInfo>) requestAttach.chapters.clone();
				Anchor serverAnchor = rsp.anchor;
				ArrayList<Anchor> anchorlist = requestAttach.anchors;

				if (null != serverAnchor && null != anchorlist	&& anchorlist.size() > 0) {
					LogUtils.t("NovelEngine", "server anchor:" + serverAnchor.id + "," + serverAnchor.index + "," + serverAnchor.title);
		
					int size = anchorlist.size();
					needMerge = false;
					// Walks the local anchors newest first until one matches the server anchor id.
					// Each anchor passed drops one trailing local chapter. Example: anchors
					// [a,b,c] with server anchor a drops two chapters. If none match, one chapter
					// is dropped per anchor.
					for (int i = size - 1; i >= 0; i--) {

						Anchor localAnchor = anchorlist.get(i);
						if (localAnchor.id == serverAnchor.id) {
							reportsink.record(4, new Object[]{prefix, 19, DebugFormat.describeAnchor(serverAnchor), DebugFormat.describeAnchor(localAnchor)});
							break;
						}

						needMerge = true;
						if (saveChpList.size() > 0) {
							saveChpList.remove(saveChpList.size() - 1);
						}

						reportsink.record(4, new Object[]{prefix, 20, DebugFormat.describeAnchor(serverAnchor), DebugFormat.describeAnchor(localAnchor)});
					}
				}
				else
				{
					reportsink.record(4, new Object[]{prefix, 21, DebugFormat.describeAnchor(serverAnchor), anchorlist == null ? -1 : anchorlist.size()});					
				}
				
				LogUtils.t("NovelEngine", "hit:" + needMerge);
				// After trimming, the kept local chapters are saved again along with the new
				// serials, and the save counts as successful.
				if (needMerge) {
					for(ChapterInfo item : saveChpList){
						chapterList.add(item);
					}
					isSuccess = true;
				}
			}

			// 重新编号的章节序号
			Stack<Integer> indexList = new Stack<Integer>();
			// Reverse-order appends renumber the local chapters 1..n. indexList collects every
			// index that changed. Example: indexes [1,2,4] become [1,2,3], and indexList is [3].
			if (reverseOrder && nActionType == 2)
			{
				boolean reIndex = false;
				int index = 1;
				for (ChapterInfo item : saveChpList) 
				{
					if (item.index != index) {
						reIndex = true;
						item.index = index;
						indexList.add(index);
					}
					++index;
				}
				
				if (chapterList.size() > 0)
				{
					index = 1;
					for(ChapterInfo item : chapterList) 
					{
						if (item.index != index) 
						{
							item.index = index;							
						}
						++index;
					}
				} 
				else if (reIndex) {
					for(ChapterInfo item : saveChpList){
						chapterList.add(item);
					}
					isSuccess = true;
					reportsink.record(4, new Object[]{prefix, 30});					
				}
			}
				
			ArrayList<BookSerial> serialList = rsp.serials;
			// New serials are numbered after the local chapters. Example: 5 local chapters and 3
			// serials give indexes 6, 7, 8. A serial is skipped only when a local chapter already
			// holds that index.
			int serialId = saveChpList.size();
			String debug = null;
			// Random tag that pairs the start (+++) and end (---) log lines of this conversion.
			String key = Integer.toHexString( (int) (Math.random() * Integer.MAX_VALUE ));
			
			LogUtils.t("NovelEngine", "onOptChpListCompleted serialId:" + serialId  + ", serialList.size:" + serialList.size() + ", saveChpList.size:" + chapterList.size() + " conver2BookChapterInfo +++ " + key);
			
			HashSet<Integer> cacheIndex = new HashSet<Integer>();
			for(ChapterInfo item : saveChpList)
				cacheIndex.add(item.index);
			
			for(BookSerial item : serialList)
			{
				if (null == item)
				{
					continue;
				}
				
				try
				{
					ChapterInfo obj = ChapterInfo.fromSerial(item);
					// Incremented only after fromSerial returns. Null serials and failed
					// conversions do not use up an index.
					++serialId;
					obj.index = serialId;
					if (!cacheIndex.contains(obj.index)) {
						cacheIndex.add(obj.index);
						saveChpList.add(obj);
						chapterList.add(obj);
					}
				} catch (OutOfMemoryError e) { if (debug == null) debug = DebugFormat.describeArrayTrimmed(new Object[]{serialId, e}, true);}
			}
			
			if (debug != null) reportsink.record(4, new Object[]{prefix, 40, debug});
				
			LogUtils.t("NovelEngine", "onOptChpListCompleted serialId:" + serialId  + ", serialList.size:" + serialList.size() + ", saveChpList.size:" + chapterList.size() + " conver2BookChapterInfo --- " + key);
			
			// Sorted after appending, so both lists reach listeners and storage in chapter order.
			Collections.sort(saveChpList, new ChapterComparator());
			Collections.sort(chapterList, new ChapterComparator());
			if (chapId <= 0) {
				notifyChapterList(bookId, 1, limit, saveChpList, indexList);
			} else {
				chapterManager.updateChapterList(bookId, saveChpList, true, false);				
			}
			if (chapterList.size() > 0) {
				try {
					chapterManager.saveChapters(bookId, start, sn, chapterList, isSuccess, chapId, queueRanges, requestAttach.callback);
					bookContext.syncManager.updateCookie(bookId, rsp.cookie);
				} catch (Exception e) {
					e.getStackTrace();
					if (chapId > 0)
						new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail(e.toString()).report("fail");
				}
			} else {
				// Nothing new to save. The content request still goes out, using the local chapter
				// count.
				notifyCallback(bookId, callback);
				if (chapId > 0)
					notifyContentRequest(bookId, chapId, saveChpList.size(), queueRanges, start);
			}
		} else if (nActionType == 3) {
			LogUtils.t("NovelEngine",	"onOptChpListCompleted _E_UPDATE_CHAPTER_NEED_ANCHOR");

			int anchorPos = rsp.anchorPos;
			reportsink.record(4, new Object[]{"_E_UPDATE_CHAPTER_NEED_ANCHOR", anchorPos});
			// Repeats the chapter request from the anchor position the server asked for, passing
			// false where the diff fallback passes true.
			requestOptChapter(book, requestAttach.chapters, false, anchorPos, chapId, requestAttach.callback);			
		}
	}
	
	/**
	 * Handles the reply to the follow-up request made for chapters missing after a diff.
	 */
	private void onOptDiffChpListCompleted(WUPRequestBase requestBase, WUPResponseBase responseBase) {
		LogUtils.t("NovelEngine", "onOptDiffChpListCompleted");

		Integer code = responseBase.getReturnCode();
		if (code == null || code.intValue() != 0) return;
		LogUtils.t("NovelEngine", "onOptDiffChpListCompleted code = " + code);
		
		final BookRequestContext requestAttach = (BookRequestContext)requestBase.getBindObject();		
		String bookId = requestAttach.bookId;
		String sn = requestAttach.sn;
		long cookie = requestAttach.cookie;
		int chapId = requestAttach.chapId;
		Stack<Integer> queueRanges = requestAttach.book.queueRanges;
		int start = requestAttach.start;
		int limit = requestAttach.limit;
		ArrayList<ChapterInfo> locallist = requestAttach.chapters;
		
		// An empty local list ends here without calling the callback.
		if (locallist == null || locallist.size() <= 0) {
			return;
		}

		NovelCmdRsp cmd = (NovelCmdRsp) responseBase.get("stRsp");
		if (cmd == null) 
		{
			return;
		}
		LogUtils.t(
				"NovelEngine",
				"onOptDiffChpListCompleted msg = "
						+ (cmd == null || cmd.status == null ? null : cmd.status.message));

		GetChapterByIdRsp getChapterByIdRsp = (GetChapterByIdRsp) JceUtils.parseData(GetChapterByIdRsp.class, cmd.data);
		LogUtils.t("NovelEngine", "GetChapterByIdRsp is:" + (getChapterByIdRsp == null ? "null" : "not null"));
		if (getChapterByIdRsp == null)
		{
			return;
		}
		
		final ReportSink reportsink = new QualityReport(bookContext.reportSource, 7, bookId).getSink();
		
		final int nActionType = getChapterByIdRsp.retCode;
		// A non-zero retCode falls back to a full chapter request. The book object is built from
		// the request context with the anchor position set to 0.
		if (nActionType != 0) {
			LogUtils.t("NovelEngine", "onOptDiffChpListCompleted step 5");
			
			reportsink.record(12, new Object[]{nActionType});
			
			NovelBookInfo book = new NovelBookInfo();
			book.bookId = bookId;
			book.queueRanges = queueRanges;
			book.startIndex = start;
			requestOptChapter(book, locallist, true, 0, chapId, requestAttach.callback);
		} else {
			LogUtils.t("NovelEngine", "onOptDiffChpListCompleted step 3");

			ArrayList<BookSerial> remoteSerialList = getChapterByIdRsp.serials;
			ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
			// Each local chapter is updated in place from the serial with the same chapter id.
			// Unmatched chapters are kept as they were. Both lists hold the same objects.
			for(ChapterInfo linfo : locallist){
				for(BookSerial serial : remoteSerialList){
					if(linfo.chapterId == serial.info.id){
						linfo.update(serial);
						break;
					}
				}
				chapterList.add(linfo);
			}
			
			Collections.sort(locallist, new ChapterComparator());
			reportsink.record(12, new Object[]{"_E_GET_CHAPTER_SUCC", DebugFormat.describeChapterList(locallist)});

			LogUtils.t("NovelEngine", "onOptDiffChpListCompleted step 4");
			if(chapId <= 0){
				notifyChapterList(bookId, 1, limit, chapterList, null);
			}else{
				chapterManager.updateChapterList(bookId, locallist, true, false);
			}
			
			Collections.sort(chapterList, new ChapterComparator());
			if (chapterList.size() > 0) {
				try {
					chapterManager.saveChapters(bookId, start, sn, chapterList, true, chapId, queueRanges, requestAttach.callback);
					// The cookie stored is the one carried over from the first reply, not one from
					// this reply.
					bookContext.syncManager.updateCookie(bookId, cookie);
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
			else
				notifyCallback(bookId, requestAttach.callback);
		}
	}
}
