/*
 * Turns calls from the novel module into numbered novel commands sent over WUP, and turns the
 * replies back into NovelEvents for registered AdCallback listeners. A request method fills a
 * command payload and a BookRequestContext, then sends it under the static token or parks it until
 * a token arrives. onWUPTaskSuccess screens the reply status, then hands it by request type byte
 * to a parser that posts a numbered Message to the main-looper handler, where handleMessage builds
 * the events. Failures travel as message 55 into onWupTaskFailed, which resends within a per-type
 * limit before emitting failure events. The token, tokenPending and pendingRequests link the token
 * fetch to every parked request: each token result resends or fails all of them.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPStatusManager;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.account.AccountTokenService;
import com.tencent.mtt.browser.account.aidl.IRefreshTokenCallback;
import com.tencent.mtt.browser.push.JceDecoder;
import com.tencent.mtt.browser.push.JceParser;
import com.tencent.mtt.browser.push.data.PushUserManager;
import com.tencent.mtt.browser.push.data.PushUserReq;
import com.tencent.mtt.browser.setting.manager.SettingsManager;
import com.tencent.mtt.external.novel.base.MTT.Anchor;
import com.tencent.mtt.external.novel.base.MTT.BookSerial;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContentKey;
import com.tencent.mtt.external.novel.base.MTT.CPBooKPayInfoReq;
import com.tencent.mtt.external.novel.base.MTT.CPBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetBackupSerialDataReq;
import com.tencent.mtt.external.novel.base.MTT.GetBackupSerialDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetBuyRecordReq;
import com.tencent.mtt.external.novel.base.MTT.GetBuyRecordRsp;
import com.tencent.mtt.external.novel.base.MTT.GetChapterByIdReq;
import com.tencent.mtt.external.novel.base.MTT.GetChapterByIdRsp;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataReq;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetNovelMidasConfigReq;
import com.tencent.mtt.external.novel.base.MTT.GetNovelMidasConfigRsp;
import com.tencent.mtt.external.novel.base.MTT.GetNovelSysConfigReq;
import com.tencent.mtt.external.novel.base.MTT.GetNovelSysConfigRsp;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignReq;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataReq;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetWenxueAccountReq;
import com.tencent.mtt.external.novel.base.MTT.GetWenxueAccountRsp;
import com.tencent.mtt.external.novel.base.MTT.IPResourceInfoOfBook;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdRsp;
import com.tencent.mtt.external.novel.base.MTT.OfflineOpt;
import com.tencent.mtt.external.novel.base.MTT.OptContentReq;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.TerminalGetTokenReq;
import com.tencent.mtt.external.novel.base.MTT.TerminalGetTokenRsp;
import com.tencent.mtt.external.novel.base.MTT.TerminalInfo;
import com.tencent.mtt.external.novel.base.MTT.UpdateChapterReq;
import com.tencent.mtt.external.novel.base.MTT.UpdateChapterRsp;
import com.tencent.mtt.external.novel.base.MTT.UserChapterReportReq;
import com.tencent.mtt.external.novel.base.MTT.UserChapterReportRsp;
import com.tencent.mtt.external.novel.base.MTT.UserCollect;
import com.tencent.mtt.external.novel.base.MTT.UserConfig;
import com.tencent.mtt.external.novel.base.MTT.UserID;
import com.tencent.mtt.external.novel.base.MTT.UserReadActionRecord;
import com.tencent.mtt.external.novel.base.MTT.doSignRsp;
import com.tencent.mtt.external.novel.base.MTT.getBookOpResourceReq;
import com.tencent.mtt.external.novel.base.MTT.getBookOpResourceRsp;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanPostInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanPostInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getContentBannerPolicyReq;
import com.tencent.mtt.external.novel.base.MTT.getContentBannerPolicyRsp;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.getDownloadInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getDownloadInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getNoticeInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getNoticeInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getShelfOPBannerReq;
import com.tencent.mtt.external.novel.base.MTT.getShelfOPBannerRsp;
import com.tencent.mtt.external.novel.base.MTT.getSignInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getWenXueBookDiscountReq;
import com.tencent.mtt.external.novel.base.MTT.getWenXueBookDiscountResp;
import com.tencent.mtt.external.novel.base.MTT.getWenXueChapsPayInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getWenXueChapsPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.optBookReq;
import com.tencent.mtt.external.novel.base.MTT.optBookRsp;
import com.tencent.mtt.external.novel.base.MTT.optConfReq;
import com.tencent.mtt.external.novel.base.MTT.optConfRsp;
import com.tencent.mtt.external.novel.base.MTT.reportUserReadActionReq;
import com.tencent.mtt.external.novel.base.MTT.reportUserReadActionRsp;
import com.tencent.mtt.external.novel.base.engine.callback.ChapterCallback;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.model.NovelSource;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.base.report.sink.ReportSink;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.RequestExtra;
import com.tencent.mtt.external.res.StringRes;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;


/**
 * Talks to the novel backend over WUP. Every reply handler only parses and posts a Message to
 * handler, so results are consumed on the handler's thread. The static token is shared by all
 * instances.
 *
 * Receives the WUP replies for novel requests and hands the parsed results to the handler as
 * numbered messages. Failure paths end in notifyRequestDone or an error report.
 *
 * Each request method builds a NovelCmdReq and a BookRequestContext that holds the call's
 * parameters. With a token it binds the context to a WUP request and sends it. Without one it
 * hands the context to requestUserToken, and the method then returns null.
 *
 * NovelEngine sends novel WUP commands and handles their results. Every request path checks the
 * shared static token first; with no token, the request is parked through requestUserToken and the
 * method returns null instead of a request.
 *
 * Sends novel commands over WUP and, as the WUP callback, routes each reply to a handler chosen by
 * the request's type byte.
 */
@SuppressLint({"UseSparseArrays"})
public class NovelEngine implements IWUPRequestCallBack, WUPStatusManager.Listener {

	// next request id handed to the WUP requests
	private static int nextRequestId = 1000;
	// Empty means no token. Every request path tests it through isTokenEmpty. updateToken writes
	// it back to the settings store, and the constructor and loadToken reload it, so a new engine
	// replaces the value for all instances.
	public static String token = "";
	// Book ids whose chapter-list reply took the diff branch. handleNewChapters consumes an entry
	// to set flagged on the next chapter-list event for that book and then removes it, so each
	// diff marks at most one event.
	public Map<String, Boolean> flags = new HashMap();

	// Listener list read by dispatchEvent. addListener ignores null and entries already contained,
	// and removeObserver deletes by reference.
	ArrayList<AdCallback> listeners;
	// Maps a request key to the number of chaps-payed replies still awaited.
	// requestWXChapsPayedInfos sets it only the first time a key is seen, so the first maxNum
	// given for a key wins. Message 69 counts it down and removes it at zero.
	public Map<Integer, Integer> cmdIdMap = new HashMap<Integer, Integer>();
	// Maps a request key to the pay infos gathered so far from its replies. The entry is created
	// with an empty list beside cmdIdMap and removed together with it when the last reply arrives.
	public Map<Integer, ArrayList<ChapPayInfo>> chapPayInfos = new HashMap<Integer, ArrayList<ChapPayInfo>>();
	// Contexts parked until a token request ends. requestUserToken2 adds them, onTokenResult
	// drains them, and cancelPendingRequests and clearTasks drop them without any event.
	public ArrayList<BookRequestContext> pendingRequests = new ArrayList<BookRequestContext>();
	// 1 while a token fetch or an account-token refresh runs, 0 otherwise. While it is 1,
	// requestUserToken2 parks contexts without starting another fetch. Each token reply, token
	// failure and refresh outcome resets it.
	public int tokenPending = 0;
	// Source of local chapter lists and target of chapter saves. The chapter-list handlers,
	// handleNewChapters and the public content request all read from it.
	ChapterLoader chapterManager = null;

	// Pops at most ten serial ids from reqQueue, builds one content key per id whose chapter is in
	// chapterInfoList, and sends them as command 18 under WUP type 16. The popped ids leave the
	// caller's stack, and the rest stays reachable through extra.serialStack so message 62 can ask
	// for the next batch. Returns 0 when nothing is done, 1 when the request is sent and 2 when it
	// is parked for a token. Example: with 25 ids queued, this call sends 10, and 15 are left for
	// the next call.
	private int requestOptContent(String strBookId, int userCpId, boolean isForceReplaceBook,
								  int serialId, Stack<Integer> reqQueue, int moreSeq, String sourceFrom,
								  int getType, int ePics, String strPayToken, String bookUrl,
								  boolean neeContent, ArrayList<BookCacheInfo> cacheInfo,
								  boolean contentOffline,

								  NovelCmdReq reqContract, OptContentReq bodyReq,
								  ArrayList<ChapterInfo> chapterInfoList) {

		// With moreSeq 2 an empty chapter list ends the call before any pop, so the caller's stack
		// is left whole.
		if ((moreSeq == 2) && (chapterInfoList.size() == 0)) {
			return 0;
		}

		int cmdCount = 0;
		// at most 10 serials are requested at once
		int maxSize = Math.min(10, reqQueue.size());
		ArrayList<Integer> sElement = new ArrayList<Integer>();
		for (int i = 0; i < maxSize; ++i) {
			// Stack order, so the id on top is requested first. Each popped id goes into sElement
			// even when no chapter matches, which keeps reqConList equal to everything taken from
			// the stack.
			int nSerialId = reqQueue.pop().intValue();
			sElement.add(nSerialId);
			ChapterInfo chpInfo = ChapterInfo.findBySerialId(nSerialId, chapterInfoList);
			LogUtils.t("NovelEngine", "requestOptContent serId:" + nSerialId + ", chpInfo:" + chpInfo);
			// A chapter gone from the list (its book was closed meanwhile) gets no key.
			if (chpInfo == null)
				continue;

			BookSerialContentKey serialKey = new BookSerialContentKey();
			serialKey.serialId = nSerialId;

			// A non-empty sourceFrom overrides every chapter's own source for this batch.
			if (!(TextUtils.isEmpty(sourceFrom)))
				serialKey.source = sourceFrom;
			else {
				serialKey.source = chpInfo.source;
			}

			// An empty bookUrl leaves the url field as the empty string rather than null.
			if (!(TextUtils.isEmpty(bookUrl)))
				serialKey.url = bookUrl;
			else {
				serialKey.url = "";
			}

			// The anchor repeats the serial id and carries the chapter's stored anchorInfo, which
			// the server can use to place the chapter.
			Anchor anchor = new Anchor();
			anchor.chapterSerialId = chpInfo.serialId;
			anchor.serialId = nSerialId;
			anchor.info = chpInfo.anchorInfo;

			serialKey.anchor = anchor;
			// In mode 2 all keys share the caller's pay token. In every other mode each key
			// carries the token stored on its own chapter.
			if (moreSeq == 2) {
				serialKey.payToken = strPayToken;
			} else {
				serialKey.payToken = chpInfo.payToken;
			}

			bodyReq.keys.add(serialKey);

		}

		// The command id inside the body is 18, while WUP type 16 is what routes the reply to
		// onOptContentCompleted and picks the retry rules in onWupTaskFailed.
		reqContract.cmdId = 18;
		reqContract.data = bodyReq.toByteArray();

		// The context keeps everything needed to resend the same body later: the command request,
		// the token it was built with, and the content flags that message 62 uses to decide
		// whether to go on.
		BookRequestContext reqContext = new BookRequestContext();
		reqContext.startTime = System.currentTimeMillis();
		reqContext.cmdId = 18;
		reqContext.serialId = serialId;
		reqContext.reqConList = sElement;
		reqContext.bookId = strBookId;
		reqContext.flags = getType;
		reqContext.moreSeq = moreSeq;
		reqContext.contentType = ePics;
		// requestReason records the url argument, so the continuation in handleNewChapters and
		// message 62, which passes an empty url, leaves it empty.
		reqContext.requestReason = bookUrl;
		reqContext.cpId = userCpId;
		reqContext.offline = isForceReplaceBook;
		reqContext.thunder = neeContent;
		reqContext.cacheList = cacheInfo;
		// Stored as 0 or 1 because notifyOptContentRsp passes it on as the integer request code of
		// event 4 for reply codes 4, 5 and 6.
		reqContext.contentOffline = (contentOffline) ? 1 : 0;
		reqContext.cmdReq = reqContract;
		reqContext.token = token;

		// This is the same Stack object, not a copy, so the handler of message 62 sees exactly the
		// ids this call did not pop.
		RequestExtra extra = new RequestExtra();
		extra.serialStack = reqQueue;

		reqContext.extra = extra;

		// Records the calling frames on the context. Later failure paths add their own traces to
		// the same list.
		reqContext.traces.add(DebugFormat.callerStack(4));

		LogUtils.t("NovelEngine", "requestOptContent size=" + bodyReq.keys.size() + ", token:" + token);

		// The body is built before the token check so a parked context already holds a complete
		// command. notifyPendingTaskToken resends it as type 16 with the new user id.
		if (isTokenEmpty()) {
			requestUserToken(reqContext, 16);
			cmdCount = 2;
		} else {
			// The user id is set from the token at send time, replacing the one newCmdRequest
			// filled when the request was built.
			reqContract.userId = new UserID(token);

			WUPRequest wup = buildWupRequest((byte) 16, reqContract);
			wup.setBindObject(reqContext);

			WUPTaskProxy.send(wup);
			++cmdCount;
		}
		return cmdCount;
	}

	// Matches the server's serial id list against the local chapters. Returns the ids that have no
	// local chapter and fills trans with one entry per server id, in server order, numbered from
	// 1. Example: target [5,6,7] with local chapters for 5 and 7 fills trans with a copy of 5 at
	// index 1, a bare entry for 6 at index 2 and a copy of 7 at index 3, and returns [6].
	private ArrayList<Integer> makeDiff(ArrayList<Integer> target, ArrayList<ChapterInfo> source, ArrayList<ChapterInfo> trans) {
		LogUtils.t("NovelEngine", "make diff:" + (source == null) + "|" + (target == null));

		ArrayList<Integer> retain = new ArrayList<Integer>();

		// With no local chapters, the server list object itself is returned and trans stays empty,
		// so the caller asks for every id.
		if ((source == null) || (source.size() <= 0)) {
			if (target == null) {
				return retain;
			}
			return target;
		}

		// With an empty server list nothing is missing, but trans also stays empty.
		if ((target == null) || (target.size() <= 0)) {
			return retain;
		}

		LogUtils.t("NovelEngine", "makeDiff step 2");

		// Keyed by serial id. If two local chapters share an id, the later one is kept.
		Map<Integer, ChapterInfo> local_chaps = new HashMap<Integer, ChapterInfo>();
		for (ChapterInfo localChpInfo : source) {
			if (localChpInfo == null)
				continue;
			local_chaps.put(localChpInfo.serialId, localChpInfo);
		}

		int pos = 1;
		for (Integer serSidNum : target) {
			if (local_chaps.containsKey(serSidNum)) {
				ChapterInfo belongCpObj = (ChapterInfo) local_chaps.get(serSidNum);
				// The copy takes the new index, so the renumbering never alters the caller's local
				// chapter objects.
				ChapterInfo target_cp = belongCpObj.copy();
				target_cp.index = pos;
				trans.add(target_cp);
			} else {
				ChapterInfo newElem = new ChapterInfo();
				newElem.serialId = serSidNum;
				newElem.index = pos;
				retain.add(serSidNum);

				trans.add(newElem);
			}
			++pos;
		}

		LogUtils.t("NovelEngine", "makeDiff diff:" + retain);

		return retain;
	}

	// cpId becomes 2 for a non-zero appType and 0 otherwise. The handler is created before
	// anything can post to it. The settings token is loaded into the static field, and the engine
	// registers itself with WUPStatusManager.
	public NovelEngine(NovelContext ctx, ChapterLoader changeManager) {
		this.bookContext = ctx;
		chapterManager = changeManager;
		cpId = ((bookContext.appType != 0) ? 2 : 0);

		createHandler();

		listeners = new ArrayList<AdCallback>();
		token = bookContext.settings.getToken();

		WUPStatusManager.getInstance().addListener(this);
	}

	// This engine's own cp id. requestWXChapsPayedInfos and requestEpubBookPayedInfos put it in
	// the request body in place of the caller's value.
	final int cpId;

	NovelContext bookContext;
	// Per-book chapter lists. Message 62 removes a book's entry when a special-flag content chain
	// ends with an empty stack.
	Map<String, ArrayList<ChapterInfo>> chapterCache = new HashMap();

	// Posts message 58 with the parsed reply and the bound context. arg1 is 1 only when parsing
	// succeeded, and the handler still sends event 8, with null data, when it failed. A non-zero
	// return code or a missing stRsp posts nothing at all.
	private void onGetBackupSourceCompleted(WUPRequestBase request, WUPResponseBase response) {
		Integer code = response.getReturnCode();

		LogUtils.t("NovelEngine", "onGetBookBackupSourceCompleted code = " + code);
		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp getSourceRsp = (NovelCmdRsp) response.get("stRsp");
			if (getSourceRsp != null) {
				LogUtils.t("NovelEngine", "onGetBookBackupSourceCompleted msg = " + ((getSourceRsp != null) && (getSourceRsp.status != null) ? getSourceRsp.status.msg : null));

				GetBackupSerialDataRsp realData = (GetBackupSerialDataRsp) JceParser.parse(GetBackupSerialDataRsp.class, getSourceRsp.data);
				Message msg = Message.obtain();
				msg.what = 58;

				msg.arg1 = ((realData != null) ? 1 : 0);
				msg.obj = new Object[]{realData, request.getBindObject()};
				handler.sendMessage(msg);
			}
		} else {
			LogUtils.t("NovelEngine", "onGetBookBackupSourceCompleted result error code = " + code);
		}
	}

	// The parsed optBookRsp only goes to the log. Message 60 carries the bound context, and the
	// handler sends event 14 from its bookId, optType and cpId. arg1 is 1 only when a context is
	// bound.
	private void onUpdateReadHistoryCompleted(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
		LogUtils.t("NovelEngine", "onUpdateReadHistoryCompleted");

		Integer code = wupResponse.getReturnCode();
		if ((wupRequest != null) && (code != null) && (code.intValue() == 0)) {
			NovelCmdRsp histRsp = (NovelCmdRsp) wupResponse.get("stRsp");
			if (histRsp != null) {
				optBookRsp realData = (optBookRsp) JceParser.parse(optBookRsp.class, histRsp.data);
				LogUtils.t("NovelEngine", "onUpdateReadHistoryCompleted optBookRsp:" + realData);
				BookRequestContext bookCtx = (BookRequestContext) wupRequest.getBindObject();
				Message msg = Message.obtain();
				msg.what = 60;
				msg.obj = bookCtx;
				msg.arg1 = ((bookCtx != null) ? 1 : 0);
				msg.arg2 = (bookCtx != null) ? bookCtx.callbackArg : 0;
				handler.sendMessage(msg);
			}
		} else {
			LogUtils.t("NovelEngine", "onUpdateReadHistoryCompleted result error code = " + code);
		}
	}

	// Maps the server status code to 1 (carry on to the type handler), 2 (fail the request through
	// notifyRequestCompleted) or 3 (stop here; a token fetch or account refresh will pick it up).
	// The bound context must not be null, since its token is read for the log first. Example: -92
	// on a request built with the current token clears the token, parks the context once and
	// returns 3. A second -92 on the same context returns 2.
	private int handleResultCode(int errorCode, int type, BookRequestContext ctx) {
		int ret = 1;
		LogUtils.t("NovelEngine", "errorCode:[" + errorCode + "] type[:" + type + "] token:" + ctx.token);
		switch (errorCode) {
			case -100:
			case -101:
			case -102:
			case -103:
			case -106:
			// These codes fail at once, with no token retry.
			case -1:
				ret = 2;
				break;

			// These codes clear the token the request used (not a newer one fetched meanwhile) and
			// retry through a new token fetch at most once per context.
			case -93:
			case -92:
			case -90:
				LogUtils.t("NovelEngine", "three errors token:" + ctx.token);
				if (TextUtils.equals(token, ctx.token)) updateToken("");
				ret = retryAfterSidError(type, ctx);
				break;

			// Unlike -90, -92 and -93, this code clears the shared token whatever token the
			// request carried.
			case -91:
				LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 1***");
				updateToken("");
				// For the token request itself (type 1), unless reqFromType is 1003, the account
				// token is refreshed instead of fetching a novel token.
				if ((type == 1) && (ctx.reqFromType != 1003)) {
					LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 2***");
					refreshAccountToken();
					// 3 stops onWUPTaskSuccess. When the refresh succeeds, message 80 fetches a
					// novel token with type 1003, which skips this branch the next time.
					ret = 3;
				} else {
					ret = retryAfterSidError(type, ctx);
				}
				break;
			// Success keeps ret at 1, so the type-specific handler runs.
			case 0:
				LogUtils.t("NovelEngine", "_E_REQ_SUCC");
				break;
			// Any other non-zero code counts as a failure.
			default:
				ret = 2;
				break;
		}

		return ret;
	}

	// Uses the same retryCount that onWupTaskFailed and the partly-received content retry use. A
	// context already resent once for another reason is therefore failed here (2) instead of being
	// parked again.
	private int retryAfterSidError(int type, BookRequestContext cmd) {
		int ret;
		LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 3***");

		// the token is fetched again only once per request
		if (cmd.retryCount < 1) {
			LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 4.1***");
			++cmd.retryCount;
			requestUserToken(cmd, type);
			ret = 3;
		} else {
			LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 4.2***");
			ret = 2;
		}
		return ret;
	}

	// True for content flags 100 to 104. onOptContentCompleted starts the content quality report
	// only for these.
	public static boolean isSpecialState(Object cmdtype) {
		int reqCode = getTypeCode(cmdtype);
		return reqCode == 100 || reqCode == 101 || reqCode == 102 || reqCode == 103 || reqCode == 104;
	}

	// Each bit of flags enables a group of codes: 0x1 enables 105 and 106, 0x1 or 0x2 enables 111,
	// and 0x4 enables 108 and 109. Example: flags 3 with code 111 is true, flags 3 with code 109
	// is false, and flags 1 with code 111 is true because 1 & 0x3 is non-zero.
	public static boolean hasStateFlags(Object obj, int flags) {
		int reqCode = getTypeCode(obj);

		return (((flags & 0x1) != 0) && ((reqCode == 106) || (reqCode == 105))) ||
				(((flags & 0x3) != 0) && (reqCode == 111)) ||
				(((flags & 0x4) != 0) && ((reqCode == 108) || (reqCode == 109)));
	}

	public static boolean hasSpecialFlags(Object obj) {
		// Mask 7 covers all three groups, so the result is true for 105, 106, 108, 109 and 111.
		return hasStateFlags(obj, 0x7);
	}

	// Each step unwraps the result of the previous one, so a WUP request bound to a
	// BookRequestContext resolves to that context's flags. Anything that does not end as an
	// Integer yields 0.
	private static int getTypeCode(Object obj) {
		Object cmdtype = obj;
		if ((cmdtype instanceof WUPRequestBase))
			cmdtype = ((WUPRequestBase) cmdtype).getBindObject();
		if ((cmdtype instanceof BookRequestContext))
			cmdtype = ((BookRequestContext) cmdtype).flags;
		if ((cmdtype instanceof NovelEvent))
			cmdtype = ((NovelEvent) cmdtype).flags;
		int reqCode = 0;
		if ((cmdtype instanceof Integer))
			reqCode = ((Integer) cmdtype).intValue();
		return reqCode;
	}

	// newCmdRequest already fills userId and appType. Callers usually set userId again just before
	// sending.
	private NovelCmdReq newCmdReq(int cpid) {
		NovelCmdReq request = newCmdRequest();
		request.cpId = cpid;

		return request;
	}

	// Posts message 53 only when the reply's status is 0. Status 1 and every other value are
	// dropped, and so are non-zero return codes and parse failures, without any event. The handler
	// stores data[1] as the saved config flag before it sends event 20.
	private void onGetSysConfig(WUPRequestBase request, WUPResponseBase response) {
		Integer code = response.getReturnCode();
		LogUtils.t("NovelEngine", "onGetNovelSysCofig code = " + code);
		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp cmdRsp = (NovelCmdRsp) response.get("stRsp");
			if (cmdRsp != null) {
				LogUtils.t("NovelEngine", "onGetNovelSysCofig server msg = " + cmdRsp.status.msg);
				GetNovelSysConfigRsp realData = (GetNovelSysConfigRsp) JceParser.parse(GetNovelSysConfigRsp.class, cmdRsp.data);
				if (realData != null) {
					int status = realData.status;
					if (status != 1) {
						if (status == 0) {
							Message msg = Message.obtain();
							msg.arg1 = 1;
							msg.what = 53;
							msg.obj = new Object[]{realData.config, realData.configFlag};
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	// Message 54 carries the parsed reply. The handler sends event 5 only when obj is an
	// optBookRsp, so a parse failure yields no event. A non-zero return code is only logged.
	private void onOptBookCompleted(WUPResponseBase response) {
		LogUtils.t("NovelEngine", "onOptBookCompleted");
		Integer code = response.getReturnCode();

		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp histRsp = (NovelCmdRsp) response.get("stRsp");
			if (histRsp != null) {
				optBookRsp realData = (optBookRsp) JceParser.parse(optBookRsp.class, histRsp.data);
				LogUtils.t("NovelEngine", "onOptBookCompleted optBookRsp:" + realData);
				Message msg = Message.obtain();
				msg.what = 54;
				msg.obj = realData;
				msg.arg1 = ((realData != null) ? 1 : 0);
				handler.sendMessage(msg);
			}
		} else {
			LogUtils.t("NovelEngine", "onOptBookCompleted result error code = " + code);
		}
	}

	// Sets how many times onWupTaskFailed may resend a failed request of this type: 1 for the
	// listed types, 0 for type 35 (read-action reports are never resent) and 2 for the rest.
	// Example: a type-16 content request failing with code 1 is resent while retryCount is 0 or 1,
	// and is reported on the third failure.
	private int getCmdPriority(int cmdCommand) {
		int priority = 2;

		switch (cmdCommand) {
			case 1:
			case 4:
			case 7:
			case 8:
			case 11:
			case 12:
			case 13:
			case 14:
			case 17:
			case 26:
			case 27:
			case 28:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 37:
			case 39:
				priority = 1;
				break;
			case 35:
				priority = 0;
				break;
			default:
				break;
		}
		return priority;
	}

	// arg1 carries the server's own status and arg2 the callbackId that requestMidasConfig stored.
	// A parse failure reports stat 54 and a bad return code reports stat 53, and neither posts
	// message 73, so the caller hears nothing from this path.
	private void onGetMidasConfig(WUPRequestBase request, WUPResponseBase response) {
		Integer code = response.getReturnCode();
		LogUtils.t("NovelEngine", "onGetNovelMidasCofig code = " + code);
		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp cmdRsp = (NovelCmdRsp) response.get("stRsp");
			if (cmdRsp != null) {
				BookRequestContext bookCtx = (BookRequestContext) request.getBindObject();
				LogUtils.t("NovelEngine", "onGetNovelMidasCofig server msg = " + cmdRsp.status.msg);
				GetNovelMidasConfigRsp realData = (GetNovelMidasConfigRsp) JceParser.parse(GetNovelMidasConfigRsp.class, cmdRsp.data);
				if (realData == null) {
					StatReporter.getInstance().report(54);
					return;
				}
				Message msg = Message.obtain();
				msg.arg1 = realData.status;
				msg.arg2 = bookCtx.callbackId;
				msg.what = 73;
				msg.obj = new Object[]{realData.config, realData.configFlag};
				handler.sendMessage(msg);
			}
		} else {
			StatReporter.getInstance().report(53);
		}
	}

	// Writes through to the settings store only when the value changes. Passing "" forces the next
	// request to fetch a token.
	private void updateToken(String newToken) {
		if (!(StringUtils.isStringEqual(newToken, token))) {
			token = newToken;
			bookContext.settings.setToken(token);
		}
	}

	// Message 91 carries the callbackId and the parsed reply with arg1 1. The handler treats any
	// non-zero arg1 as success, and onWupTaskFailed type 40 sends the same message with arg1 0 and
	// a null reply.
	private void onGetOfferAppSign(WUPRequestBase request, WUPResponseBase response) {
		Integer code = response.getReturnCode();
		LogUtils.t("NovelEngine", "onGetOfferAppSign code = " + code);
		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp cmdRsp = (NovelCmdRsp) response.get("stRsp");
			if (cmdRsp != null) {
				LogUtils.t("NovelEngine", "onGetOfferAppSign server_msg = " + cmdRsp.status.msg);
				GetOfferAppSignRsp realData = (GetOfferAppSignRsp) JceParser.parse(GetOfferAppSignRsp.class, cmdRsp.data);
				if (realData == null) {
					StatReporter.getInstance().report(54);
					return;
				}
				BookRequestContext bookCtx = (BookRequestContext) request.getBindObject();
				Message msg = Message.obtain();
				msg.arg1 = 1;
				msg.what = 91;
				msg.obj = new Object[]{bookCtx.callbackId, realData};
				handler.sendMessage(msg);
			}
		} else {
			StatReporter.getInstance().report(53);
		}
	}

	// Clears tokenPending first, so every exit lets a new fetch start. Success stores the token
	// and posts 51/1001, which resends every parked context. Parse failures post 51/1002, with the
	// server status as arg2, which fails them. A reply for a different logged-in user posts
	// nothing, and the parked contexts stay in pendingRequests until the next token result.
	private void onGetTokenCompleted(WUPRequestBase request, WUPResponseBase response) {
		Integer code = response.getReturnCode();
		int ret = 0;
		LogUtils.t("NovelEngine", "onGetTokenCompleted code = " + code);
		tokenPending = 0;
		if ((code != null) && (code.intValue() == 0)) {
			BookRequestContext ctx;
			NovelCmdRsp response_body = (NovelCmdRsp) response.get("stRsp");
			if (response_body != null) {
				ctx = (BookRequestContext) request.getBindObject();

				// drop the answer if the account changed meanwhile
				String strLoginName = ctx.loginName;
				if ((TextUtils.isEmpty(strLoginName)) || (!(strLoginName.equals(AccountManager.getInstance().getCurrentUserId())))) {
					return;
				}

				LogUtils.t("NovelEngine", "onGetTokenCompleted server msg = " + response_body.status.msg);
				TerminalGetTokenRsp realData = (TerminalGetTokenRsp) JceParser.parse(TerminalGetTokenRsp.class, response_body.data);
				if (realData != null) {
					String strToken = realData.userId.token;
					// The guid is the one recorded when the fetch started, and it is only logged
					// here.
					String strGuid = ctx.guid;
					LogUtils.t("NovelEngine", "onGetTokenCompleted token = " + strToken);
					LogUtils.t("NovelEngine", "onGetTokenCompleted guid = " + strGuid);
					updateToken(strToken);
					Message msg = Message.obtain();
					msg.what = 51;
					msg.obj = ctx;
					msg.arg1 = 1001;
					msg.arg2 = ctx.cpId;
					handler.sendMessage(msg);
					return;
				}
				// The server status code becomes arg2 of the failure message.
				ret = response_body.status.code;
				LogUtils.t("NovelEngine", "onGetTokenCompleted error getTokenRsp == null");
			} else {
				LogUtils.t("NovelEngine", "onGetTokenCompleted error response.get(stRsp) == null");
			}
		} else {
			LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_TOKEN == null");
		}

		Message msg = Message.obtain();
		msg.what = 51;
		msg.arg1 = 1002;
		msg.arg2 = ret;
		handler.sendMessage(msg);
	}

	// Uses the default endpoint.
	private WUPRequest buildWupRequest(byte type, NovelCmdReq request) {
		return buildWupRequestWithUrl(type, request, 0);
	}

	// Builds a WUP request for novelAccess.executeNovelCmd with this engine as callback. The type
	// byte is both the request name suffix and the key onWUPTaskSuccess switches on. nUrlType 1 or
	// 2 replaces the endpoint, and any other value keeps the default.
	private WUPRequest buildWupRequestWithUrl(byte type, NovelCmdReq request, int nUrlType) {
		// A fresh id for every build, so a retried context goes out under a new id each time.
		int id = nextRequestId++;

		LogUtils.t("NovelEngine.getWupRequest", "getWupRequest id = " + (request.cmdId) + ", type:" + type + ", reqId:" + id);
		WUPRequest wupReq = new WUPRequest("novelAccess", "executeNovelCmd", this);
		wupReq.put("stReq", request);
		wupReq.setType(type);
		wupReq.setRequestName("NovelCmdID" + type);
		wupReq.setRequstID(id);

		if (nUrlType == 1) {
			wupReq.setUrl("http://203.0.113.1:18000");
		} else if (nUrlType == 2) {
			wupReq.setUrl("http://203.0.113.2:8080");
		}

		wupReq.setClassLoader(NovelEngine.class.getClassLoader());

		return wupReq;

	}

	// Sends optBookReq as command 0 under WUP type 4, with optType 0 for a plain list and 1 or 9
	// from requestBookListWithFlag. It returns null when parked for a token. When type 4 fails for
	// good, onWupTaskFailed sends event 35.
	private WUPRequest requestOptBook(ArrayList<String> bookIds, int optType, int cpId, ArrayList<Integer> cpIds) {
		LogUtils.t("NovelEngine", "bookIds:" + bookIds + ",optType:" + optType + ",eCpid:" + cpId + ",cpIds:" + cpIds);

		optBookReq bookReq = new optBookReq();
		bookReq.optType = optType;
		bookReq.bookIds = bookIds;
		bookReq.cpIds = cpIds;

		NovelCmdReq request = newCmdReq(cpId);
		request.userId = new UserID(token);
		request.cmdId = 0;
		request.data = bookReq.toByteArray();

		BookRequestContext reqContext = new BookRequestContext();
		reqContext.startTime = System.currentTimeMillis();
		reqContext.cmdId = 0;
		reqContext.cpId = cpId;
		reqContext.token = token;
		reqContext.cmdReq = request;

		WUPRequest ret = null;
		if (isTokenEmpty()) {
			requestUserToken(reqContext, 4);
		} else {
			ret = buildWupRequest((byte) 4, request);
			ret.setBindObject(reqContext);
			WUPTaskProxy.send(ret);
		}
		return ret;
	}

	// arg1 is 1 for type 12 (sort sent with the shelf) and 0 for type 11, and arg2 is the cp id.
	// The handler puts the whole Message into event 15 as data.
	private void notifyCmdResult(int cmdType, int result) {
		Message msg = Message.obtain();
		msg.what = 66;
		msg.arg1 = ((cmdType == 12) ? 1 : 0);
		msg.arg2 = result;
		handler.sendMessage(msg);
	}

	// Result 1 is a generic failure, which onWupTaskFailed may still resend within the type's
	// limit.
	private void notifyRequestDone(WUPRequestBase request) {
		notifyRequestCompleted(request, 1);
	}

	// Message 55 carries the request and a result code, which becomes errorCode in
	// onWupTaskFailed. The handler casts obj to WUPRequest and ignores null, so a null request
	// ends without an event.
	private void notifyRequestCompleted(WUPRequestBase request, int result) {
		if (request != null) {
			Object bindObject = request.getBindObject();
			if ((bindObject instanceof BookRequestContext)) {
				((BookRequestContext) bindObject).traces.add(DebugFormat.callerStack(2));
			}
		}

		Message msg = Message.obtain();
		msg.what = 55;
		msg.obj = request;
		msg.arg1 = result;
		handler.sendMessage(msg);
	}

	// Message 90 becomes event 4, with arg1 as requestCode: 1 for special-flag success, 0 for
	// plain success, or the context's contentOffline for codes 4, 5 and 6.
	private void notifyOptContentRsp(BookRequestContext cmd, OptContentRsp result, int errorCode) {
		Message msg = Message.obtain();
		msg.what = 90;
		msg.obj = new Object[]{result, cmd};
		msg.arg1 = errorCode;
		handler.sendMessage(msg);
	}

	// Wraps the list in a new context for message 56. handleNewChapters reads arg1 as its success
	// flag, so the shown callers pass 1 as bookType. arg2 1 marks the data as coming from the
	// network. tailNodes becomes serialStack, and any serials left in it are requested as content
	// after the events.
	private void notifyChapterList(String bookId, int bookType, int spec, ArrayList<ChapterInfo> list, Stack<Integer> tailNodes) {
		Message msg = Message.obtain();
		msg.what = 56;
		msg.arg1 = bookType;
		msg.arg2 = 1;
		BookRequestContext context = new BookRequestContext();
		context.chapters = list;
		context.chapterListReady = true;
		context.bookId = bookId;
		context.curSerialId = spec;

		context.serialStack = tailNodes;
		msg.obj = context;
		handler.sendMessage(msg);
	}

	// Builds event 13 here but posts it as message 71, so it is dispatched on the handler's thread
	// like every other event.
	private void notifyContentRequest(String bookId, int spec, int keyID, Stack<Integer> remains, int currentSeq) {
		NovelEvent event = new NovelEvent(true, 13);
		event.bookId = bookId;

		event.spec = spec;
		event.keyId = keyID;
		event.remaining = remains;
		event.currentSeq = currentSeq;

		Message msg = Message.obtain();
		msg.what = 71;
		msg.obj = event;
		handler.sendMessage(msg);
	}

	// Bound to the main looper, so every handleMessage and therefore every dispatchEvent runs on
	// the main thread, whichever thread the WUP callback came from.
	Handler handler;

	// Always reports code 0. The chapter handlers call it both when nothing was saved and after a
	// save threw, so code 0 only means the update ended.
	private void notifyCallback(String book, ChapterCallback callback) {
		if (callback != null) {
			CallbackResult result = new CallbackResult();
			result.bookId = book;
			result.code = 0;
			callback.onResult(result);
		}
	}

	//章节管理器
	//书籍请求上下文




	/**
	 * bookContext must be set before any request is built. Only userId (the current token) and
	 * appType are filled here.
	 */
	private NovelCmdReq newCmdRequest()
	{
		NovelCmdReq cmdReq = new NovelCmdReq();
		// The token is read when the request is built. A context parked for a token gets a new
		// UserID in notifyPendingTaskToken before it is resent.
		cmdReq.userId = new UserID(token);
		cmdReq.appType = bookContext.appType;
		return cmdReq;
	}

	//-----------------------回调处理-----------------------
	/**
	 * 返回小说设置信息
	 * 
	 * @param request
	 * @param response
	 */
	private void onOptConfCompleted(WUPRequestBase request, WUPResponseBase response) {
		// Message 57 carries the parsed optConfRsp. A non-zero return code or a missing reply is
		// only logged, and onWupTaskFailed only logs type 7 too, so a failed config request never
		// reaches listeners.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onOptConfCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp != null) {
				optConfRsp userConfig = (optConfRsp) JceParser.parse(
						optConfRsp.class, rsp.data);
				if (userConfig != null) {
					Message msg = Message.obtain();
					msg.what = 57;
					msg.obj = userConfig;
					handler.sendMessage(msg);
				} else {
					LogUtils.t("NovelEngine", "userConfig == null");
				}
			} else {
				LogUtils.t("NovelEngine", "NovelCmdRsp == null");
			}
		}
	}

	/**
	 * 返回书架数据
	 */
	private void onGetShelfCompleted(WUPRequestBase request,
			WUPResponseBase response) {
		// A missing stRsp or a bad return code is a generic failure (1). A reply that does not
		// parse is a generic failure when its status is 0 and a failure with the status code
		// otherwise. Success posts message 52 with the reply and the context's cpIdArray, and arg2
		// holds the shelf cp id.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onGetShelfCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine","onGetShelfCompleted server msg = " + rsp.status.msg);
				GetShelfDataRsp shelfRsp = (GetShelfDataRsp) JceParser
						.parse(GetShelfDataRsp.class, rsp.data);
				if (shelfRsp == null) {
					// Status 0 with no usable payload also files a shelf quality report with error
					// code 15.
					if (rsp.status.code == 0) {
						new QualityReport(
								bookContext.reportTag, 6, ".+").setErrorCodeIfUnset("15");
						notifyRequestDone(request);
					} else {
						notifyRequestCompleted(request, rsp.status.code);
					}
				} else {
					Message msg = Message.obtain();
					BookRequestContext bindObject = (BookRequestContext) request
							.getBindObject();
					msg.what = 52;
					msg.arg2 = bindObject.cpId;// 商务cpId

					LogUtils.t("NovelEngine",
							"onGetShelfCompleted iTotalNum = " + shelfRsp.totalNum
									+ " shelfCpId=" + bindObject.cpId
									+ " cpidArray="
									+ Arrays.deepToString(bindObject.cpIdArray));

					msg.arg1 = 1;
					msg.obj = new Object[] { shelfRsp, bindObject.cpIdArray };

					// 更新Push消息
					if(!StringUtils.isStringEqual(shelfRsp.pushFeature, "mtt.ban_doTokenFeature") && shelfRsp.pushState != 1)
					{
						PushUserReq req = new PushUserReq();
						req.uid = shelfRsp.pushUid;
						req.feature = shelfRsp.pushFeature;
						req.url = "qb://ext/novel";
						LogUtils.t("NovelEngine",
								"onGetShelfCompleted req.uid = " + req.uid+"req.feature = "+req.feature);
						PushUserManager.getInstance().update(req);
					}
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine",
					"onGetShelfCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	// True for null as well as "".
	private boolean isTokenEmpty() {
		return TextUtils.isEmpty(token);
	}

	// Marks a token fetch as pending while the account token is refreshed. Success posts message
	// 80, which fetches a novel token with type 1003. Failure posts 79, which fails all parked
	// contexts, and result -10001 also shows a toast. When refreshToken returns false, the same
	// failure message is posted at once.
	private void refreshAccountToken() {
		tokenPending = 1;
		AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();
		LogUtils.t("NovelEngine",
				"refreshAccountToken currentInfo:"
						+ (info != null ? info.toString() : "user info is null"));
		boolean callGrated = AccountTokenService.getInstance().refreshToken(info,
				new IRefreshTokenCallback() {
					@Override
					public void onRefreshToken(AccountInfo userInfo, int ret) {
						// Cleared before either message is posted, so the fetch started by message
						// 80 is not held back as already pending.
						tokenPending = 0;
						LogUtils.t("NovelEngine","onRefreshToken userInfo:[" + (userInfo != null ? userInfo.toString() : "user info is null")
										+ "] ret:[" + ret + "]");
						if (ret == 0 && userInfo != null) {
							Message msg = Message.obtain();
							msg.what = 80;
							handler.sendMessage(msg);
						} else {
							if (ret == -10001) {
								ToastUtils
										.show(StringRes.refreshTokenErrorTip,
												1);
							}

							Message msg = Message.obtain();
							msg.what = 79;
							handler.sendMessage(msg);

						}
					}

					@Override
					public IBinder asBinder() {

						// Returns no binder object.
						return null;
					}
				});

		if (!callGrated) {
			LogUtils.t("NovelEngine", "refreshAccountToken currentInfo:"+ info + " callGranted=false");
			tokenPending = 0;
			Message msg = Message.obtain();
			msg.what = 79;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 购买单本书籍
	 */
	private void onPayBookCompleted(WUPRequestBase request,
			WUPResponseBase response) {
		// A 1007 reply removes the chapters already bought and sends the payment again with the
		// same context. Example: chapter list 1 to 5 with chapters 2 and 3 bought leaves [1,4,5],
		// and with a price of 100 each the new point total is 300 / 100 = 3. When boughtChapters
		// is empty, chapterList is empty or quanMap is null, the 1007 reply goes out as message 67
		// instead.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onPayBookCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine","onPayBookCompleted server msg = " + rsp.status.msg);
				CPBookPayInfoResp payBookRsp = (CPBookPayInfoResp) JceParser.parse(
						CPBookPayInfoResp.class, rsp.data);
				if (payBookRsp == null) {
					notifyRequestCompleted(request, rsp.status.code);
				} else {

					BookRequestContext context = (BookRequestContext) request
							.getBindObject();

					// 去除已购买的章节后重新发起购买，最多重试两次
					if (payBookRsp.retCode == 1007 && context.retryCount < 2)
					{
						// Incremented before the re-send so the limit holds across the whole
						// chain. The same context is handed on to requestPayment, so a third 1007
						// reply skips this branch and reaches the caller as message 67.
						context.retryCount++; 

						Map<Short, Integer> map = payBookRsp.boughtChapters;
						if(map.size() > 0 && !TextUtils.isEmpty(context.chapterList) && context.quanMap != null)
						{
							ArrayList<Integer> chapList = NovelUtils.parseRanges(context.chapterList);
							//去除已经购买的章节
							Iterator<Integer> iter = chapList.iterator();
							while(iter.hasNext())
							{
								// The key is narrowed to Short because boughtChapters is keyed by
								// Short, and a boxed Integer would never equal a Short key.
								short nowChap = (short)iter.next().intValue();//转换为short	
								if(map.containsKey(nowChap))
								{
									iter.remove();
									// The same chapter number is boxed as Integer to remove it
									// from quanMap, which is keyed by Integer.
									context.quanMap.remove(Integer.valueOf(nowChap));
								}
							}

							//更新点券数目
							int npoints = 0;
							for(Integer nowChap : chapList)
							{					
								// Chapters without a listed price add nothing to the sum.
								npoints += (context.chapterPrices != null && context.chapterPrices.containsKey(nowChap)) ? context.chapterPrices.get(nowChap):0; 
							}
							// Integer division truncates, so a sum of 250 becomes 2.
							npoints /= 100;
							
							String nChapList = NovelUtils.formatRanges(chapList);
							// This stays the empty string when no quan entries remain. Otherwise
							// it lists the quanMap values in range form, such as "1-3,5".
							String quanList = "";
							if(context.quanMap != null && context.quanMap.size() > 0)
							{
								ArrayList<Integer> quanArr = new ArrayList<Integer>();
								for (Integer quan : context.quanMap.values()) {
									quanArr.add(quan);
								}
								quanList = NovelUtils.formatRanges(quanArr);
							}
							// Stored before the resend so a later 1007 reply trims the list that
							// was actually sent.
							context.chapterList = nChapList;

							// The trimmed range string goes in as orderId and the quan list as the
							// channel id, matching how requestPayment places them in the body.
							requestPayment(context.bookId,
									nChapList,
									quanList, npoints,
									context.chapterPrices, context.quanMap, context.purchaseType,
									context.cpId, context);

							return;
						}
					}
					Message msg = Message.obtain();
					msg.what = 67;
					msg.arg1 = 1;
					msg.obj = new Object[] { payBookRsp, context };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine",
					"onPayBookCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 获取文学书籍折扣信息
	 */
	private void onWXUserDiscountCompleted(WUPRequestBase request,
			WUPResponseBase response) {
		// Message 68 carries the reply and the book id, and the handler sends event 17. A parse
		// failure is passed on with the server status code, and a missing reply or bad return code
		// as a generic failure.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onWXUserDiscountCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine",
						"onWXUserDiscountCompleted server msg = " + rsp.status.msg);
				getWenXueBookDiscountResp wxUserDiscountRsp = (getWenXueBookDiscountResp) JceParser
						.parse(getWenXueBookDiscountResp.class,
								rsp.data);
				if (wxUserDiscountRsp == null) {
					notifyRequestCompleted(request, rsp.status.code);
				} else {

					BookRequestContext context = (BookRequestContext) request
							.getBindObject();
					Message msg = Message.obtain();
					msg.what = 68;
					msg.arg1 = 1;
					msg.obj = new Object[] { wxUserDiscountRsp, context.bookId };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine",
					"onWXUserDiscountCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 获取书圈信息
	 */
	private void onBookQuanInfoCompleted(WUPRequestBase request,
			WUPResponseBase response) {
		// Message 74 produces events 27 and 43. Unlike the discount reply, a parse failure here is
		// a generic failure (1) and does not carry the server status code.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onBookQuanInfoCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine", "onBookQuanInfoCompleted server msg = " + rsp.status.msg);
				getBookQuanInfoRsp urlRsp = (getBookQuanInfoRsp) JceParser
						.parse(getBookQuanInfoRsp.class, rsp.data);
				if (urlRsp == null) {
					notifyRequestDone(request);
				} else {
					BookRequestContext context = (BookRequestContext) request
							.getBindObject();
					Message msg = Message.obtain();
					msg.what = 74;
					msg.arg1 = 1;
					msg.obj = new Object[] { urlRsp, context.bookId };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine","onBookQuanInfoCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 书阅读页广告
	 */
	private void onNovelAdPolicyCompleted(WUPRequestBase request, WUPResponseBase response) {
		// Message 77 produces events 31 and 32 with the book id. Every failure here is generic,
		// and onWupTaskFailed type 30 reports it and sends event 31.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onNovelAdPolicyCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine",
						"onNovelAdPolicyCompleted server msg = " + rsp.status.msg);
				getContentBannerPolicyRsp urlRsp = (getContentBannerPolicyRsp) JceParser
						.parse(getContentBannerPolicyRsp.class,
								rsp.data);
				if (urlRsp == null) {
					notifyRequestDone(request);
				} else {
					BookRequestContext context = (BookRequestContext) request
							.getBindObject();
					Message msg = Message.obtain();
					msg.what = 77;
					msg.arg1 = 1;
					msg.obj = new Object[] { urlRsp, context.bookId };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine",
					"onNovelAdPolicyCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	//书架广告
	private void onNovelAdInfoCompleted(WUPRequestBase request, WUPResponseBase response) {
		// Message 78 sends the whole context, because the handler reads start (the requested
		// chapter id) and bookAd from it for events 33 and 34.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onNovelAdInfoCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine","onNovelAdInfoCompleted server msg = " + rsp.status.msg);
				getShelfOPBannerRsp urlRsp = (getShelfOPBannerRsp) JceParser
						.parse(getShelfOPBannerRsp.class,
								rsp.data);
				if (urlRsp == null) {
					notifyRequestDone(request);
				} else {
					BookRequestContext context = (BookRequestContext) request
							.getBindObject();
					Message msg = Message.obtain();
					msg.what = 78;
					msg.arg1 = 1;
					msg.obj = new Object[] { urlRsp, context };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine","onNovelAdInfoCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 获取EPUB 第一步：获取服务器中的结果
	 * @param request
	 * @param response
	 */
	private void onNovelEpubUrlnKeyCompleted(WUPRequestBase request, WUPResponseBase response) {
		// Message 86 produces event 44, with the context's resourceKey passed on as extraData.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onNovelEpubUrlnKeyCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine", "onNovelEpubUrlnKeyCompleted server msg = " + rsp.status.msg);
				getEpubBookInfoRsp urlRsp = (getEpubBookInfoRsp) JceParser
						.parse(getEpubBookInfoRsp.class,
								rsp.data);
				if (urlRsp == null) {
					notifyRequestDone(request);
				} else {
					BookRequestContext context = (BookRequestContext) request
							.getBindObject();
					Message msg = Message.obtain();
					msg.what = 86;
					msg.arg1 = 1;
					msg.obj = new Object[] { urlRsp,context };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine", "onNovelEpubUrlnKeyCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 获取离线下载信息
	 * @param request
	 * @param response
	 */
	private void onNovelOfflineInfoCompleted(WUPRequestBase request, WUPResponseBase response) {
		// Message 92 produces event 50, with resourceKey as extraData, in the same way as the EPUB
		// url reply.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onNovelOfflineInfoCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine", "onNovelOfflineInfoCompleted server msg = " + rsp.status.msg);
				getDownloadInfoRsp urlRsp = (getDownloadInfoRsp) JceParser
						.parse(getDownloadInfoRsp.class,
								rsp.data);
				if (urlRsp == null) {
					notifyRequestDone(request);
				} else {
					BookRequestContext context = (BookRequestContext) request
							.getBindObject();
					Message msg = Message.obtain();
					msg.what = 92;
					msg.arg1 = 1;
					msg.obj = new Object[] { urlRsp,context };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine", "onNovelOfflineInfoCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 获取书评
	 * @param request
	 * @param response
	 */
	private void onBookQuanPostInfoCompleted(WUPRequestBase request, WUPResponseBase response) {
		// Message 75 needs the context for its postKey, which events 28 and 29 both carry.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onBookQuanPostInfoCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine", "onBookQuanPostInfoCompleted server msg = " + rsp.status.msg);
				getBookQuanPostInfoRsp urlRsp = (getBookQuanPostInfoRsp) JceParser
						.parse(getBookQuanPostInfoRsp.class, rsp.data);
				if (urlRsp == null) {
					notifyRequestDone(request);
				} else {
					BookRequestContext context = (BookRequestContext) request
							.getBindObject();
					Message msg = Message.obtain();
					msg.what = 75;
					msg.arg1 = 1;
					msg.obj = new Object[] { urlRsp, context };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine", "onBookQuanPostInfoCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 获取已支付章节
	 */
	private void onWXChapsPayedCompleted(WUPRequestBase request, WUPResponseBase response) {
		
		// The context is read before the return code is checked, so it must be bound. Every
		// failure branch files an error report with code 11 before it ends the request.
		BookRequestContext context = (BookRequestContext) request.getBindObject();
		NovelErrorReporter reporter = new NovelErrorReporter(context.bookId);

		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onWXChapsPayedCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				reporter.setErrorCode(Integer.valueOf(11)).report("rsp=null");
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine","onWXChapsPayedCompleted server msg = " + rsp.status.msg);
				getWenXueChapsPayInfoResp urlRsp = (getWenXueChapsPayInfoResp) JceParser
						.parse(getWenXueChapsPayInfoResp.class, rsp.data);
				if (urlRsp == null) {
					reporter.setErrorCode(Integer.valueOf(11)).report("wxChapsPayedRsp=null");
					// A parse failure keeps the server status code, and the caller's failure path
					// reports it as err=<code>.
					notifyRequestCompleted(request, rsp.status.code);
				} else {
					LogUtils.t("NovelEngine", "onWXChapsPayedCompleted send msg");
					Message msg = Message.obtain();
					msg.what = 69;
					msg.arg1 = 1;
					msg.obj = new Object[] { urlRsp, context };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine","onWXChapsPayedCompleted result error code = " + iRet);
			reporter.setErrorCode(Integer.valueOf(11)).report("result="+iRet);
			notifyRequestDone(request);
		}
	}

	/**获取EPUB的 已支付信息
	 * 
	 * @param request
	 * @param response
	 */
	private void onEpubPayedInfoCompleted(WUPRequestBase request,
			WUPResponseBase response) {
		// Message 88 produces event 46, whose extraData is the payFrom value that
		// requestEpubBookPayedInfos stored.
		BookRequestContext context = (BookRequestContext) request
				.getBindObject();

		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onEpubPayedInfoCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine", "onEpubPayedInfoCompleted server msg = " + rsp.status.msg);
				getCpBookPayInfoResp epubChapsPayedRsp = (getCpBookPayInfoResp) JceParser
						.parse(getCpBookPayInfoResp.class, rsp.data);
				if (epubChapsPayedRsp == null) {
					notifyRequestCompleted(request, rsp.status.code);
				} else {
					LogUtils.t("NovelEngine","onEpubPayedInfoCompleted send msg");
					Message msg = Message.obtain();
					msg.what = 88;
					msg.arg1 = 1;
					msg.obj = new Object[] { epubChapsPayedRsp, context };
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine", "onEpubPayedInfoCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 获取用户购买记录
	 * 
	 * @param request
	 * @param response
	 */
	private void onUserPayRecordCompleted(WUPRequestBase request,
			WUPResponseBase response) {
		// Message 70 sends the parsed record, and the handler sends events 21 and 22 only when obj
		// really is a GetBuyRecordRsp.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onUserPayRecordCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine","onUserPayRecordCompleted server msg = " + rsp.status.msg);
				GetBuyRecordRsp userPayRecordRsp = (GetBuyRecordRsp) JceParser
						.parse(GetBuyRecordRsp.class, rsp.data);
				if (userPayRecordRsp == null) {
					notifyRequestCompleted(request, rsp.status.code);
				} else {
					Message msg = Message.obtain();
					msg.what = 70;
					msg.arg1 = 1;
					msg.obj = userPayRecordRsp;
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine",
					"onUserPayRecordCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	/**
	 * 获取书币余额
	 * 
	 * @param request
	 * @param response
	 */
	private void onGetWenxueAccountInfoCompleted(WUPRequestBase request,WUPResponseBase response) {
		// Message 72 produces events 24 and 25. Every failure here, a parse failure included, is
		// generic (1).
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onGetWenxueAccountInfoCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				LogUtils.t("NovelEngine", "onGetWenxueAccountInfoCompleted server msg = " + rsp.status.msg);
				GetWenxueAccountRsp userAcctInfoRsp = (GetWenxueAccountRsp) JceParser
						.parse(GetWenxueAccountRsp.class, rsp.data);
				if (userAcctInfoRsp == null) {
					notifyRequestDone(request);
				} else {
					Message msg = Message.obtain();
					msg.what = 72;
					msg.arg1 = 1;
					msg.obj = userAcctInfoRsp;
					handler.sendMessage(msg);
				}
			}
		} else {
			LogUtils.t("NovelEngine","onGetWenxueAccountInfoCompleted result error code = " + iRet);
			notifyRequestDone(request);
		}
	}

	private static int DEFAULT_CHAP_LIMIT = 1000;

	/**
	 * 
	 * 获取小说信息
	 * 
	 */
	private void onGetNovelInfoCompleted(WUPRequestBase requestBase,
			WUPResponseBase responseBase) {
		// Once a reply with stRsp arrives, message 63 is always posted, even when parsing fails,
		// so listeners receive events 11 and 12 with success false. arg2 passes the server status
		// on as requestArg. Error reports are filed only for infoType 312.
		LogUtils.t("NovelEngine", "onGetNovelInfoCompleted");

		BookRequestContext requestAttach = (BookRequestContext) requestBase
				.getBindObject();
		NovelErrorReporter reporter = new NovelErrorReporter(requestAttach.bookId);
		Integer ret = responseBase.getReturnCode();
		if (ret == null || ret.intValue() != 0) {
			if (requestAttach.infoType == 312)
				reporter.setErrorCode(Integer.valueOf(8)).setDetail("" + ret).report("fail");
			notifyRequestDone(requestBase);
			return;
		}
		LogUtils.t("NovelEngine", "onGetNovelInfoCompleted result:"
				+ ret.intValue());

		NovelCmdRsp cmd = (NovelCmdRsp) responseBase.get("stRsp");
		if (cmd == null) {
			if (requestAttach.infoType == 312)
				reporter.setErrorCode(Integer.valueOf(9)).report("fail");
			notifyRequestDone(requestBase);
			return;
		}
		LogUtils.t("NovelEngine", "onGetNovelInfoCompleted server msg = "
				+ cmd.status.msg);

		GetInfoDataRsp rsp = (GetInfoDataRsp) JceParser.parse(
				GetInfoDataRsp.class, cmd.data);

		Message msg = Message.obtain();
		msg.what = 63;
		msg.arg1 = (rsp == null ? 0 : 1);
		msg.arg2 = cmd.status.code;
		Object[] aObject = new Object[2];
		aObject[0] = rsp;
		aObject[1] = requestAttach;

		msg.obj = aObject;
		handler.sendMessage(msg);
	}

	private void onGetSignInfoCompleted(WUPRequestBase requestBase,
			WUPResponseBase responseBase) {
		// Message 82 produces events 37 and 38. Every failure is generic, and onWupTaskFailed type
		// 33 then sends events 39 and 38.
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
					+ cmd.status.msg);

			getSignInfoRsp rsp = (getSignInfoRsp) JceParser.parse(
					getSignInfoRsp.class, cmd.data);
			if (rsp == null) {
				notifyRequestDone(requestBase);
				return;
			}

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
		// Message 83 shares event 37 with the sign-info reply, then sends event 40.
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
					"onDoUserCenterSignCompleted server msg = " + cmd.status.msg);

			doSignRsp rsp = (doSignRsp) JceParser.parse(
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
		// Acts on retCode of the chapter-list reply: 0 means compare with the local list, 1 means
		// nothing new, 2 and 4 mean append or cover with new serials, and 3 means ask again with a
		// different anchor count. The context reuses two fields: cpId carries the content cp id
		// used as start, and curSerialId carries the read serial used as limit. Failures before
		// parsing end without any listener event.
		LogUtils.t("NovelEngine", "onOptChpListCompleted");
		final BookRequestContext requestAttach = (BookRequestContext) requestBase
				.getBindObject();
		// requestOptChapter always sets book, so a context without one did not come from it and is
		// ignored.
		if (requestAttach == null || requestAttach.book == null) {
			return;
		}
		String bookId = requestAttach.bookId;
		NovelBookInfo book = requestAttach.book;
		// True for a full update, which requestOptChapter sends with no anchors.
		boolean isFirstReq = requestAttach.fullUpdate;
		String sn = requestAttach.bookName;
		int chapId = requestAttach.updateLevel;
		int count = requestAttach.count;
		// Serial ids still waiting for content. Every branch passes them on so content fetching
		// can go on after the list is saved.
		Stack<Integer> queueRanges = requestAttach.book.queueRanges;
		int start = requestAttach.cpId;
		int limit = requestAttach.curSerialId;
		boolean reverseOrder = requestAttach.reverseOrder;
		ChapterCallback callback = requestAttach.callback;

		Integer code = responseBase.getReturnCode();
		if (code == null || code.intValue() != 0) {
			// Failure reports are filed only when updateLevel is positive, the same rule
			// onWupTaskFailed uses for types 6 and 15.
			if (chapId > 0) {
				new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail("retcode=" + code).report("fail");
				new QualityReport(bookContext.reportTag, 7, bookId).setErrorCode("17").setErrorDetail("retcode=" + code).finish("0");
			}
			return;
		}

		LogUtils.t("NovelEngine", "onOptChpListCompleted code = " + code);

		NovelCmdRsp cmd = (NovelCmdRsp) responseBase.get("stRsp");
		if (cmd == null) {
			if (chapId > 0) {
				new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail("stRsp=null").report("fail");
				new QualityReport(bookContext.reportTag, 7, bookId).setErrorCode("17").setErrorDetail("stRsp=null").finish("0");
			}
			return;
		}
		LogUtils.t(
				"NovelEngine",
				"onOptChpListCompleted msg = "
						+ (cmd == null || cmd.status == null ? null : cmd.status.msg));

		UpdateChapterRsp rsp = (UpdateChapterRsp) JceParser.parse(
				UpdateChapterRsp.class, cmd.data);

		LogUtils.t("NovelEngine", "onOptChpListCompleted is:"
				+ (rsp == null ? "null" : "not null"));
		if (rsp == null) {
			if (chapId > 0) {
				new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail("chapterRsp=null").report("fail");
				new QualityReport(bookContext.reportTag, 7, bookId).setErrorCode("17").setErrorDetail("chapterRsp=null").finish("0");
			}
			return;
		}

		ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
		ArrayList<ChapterInfo> saveChpList = new ArrayList<ChapterInfo>();
		final int nActionType = rsp.retCode;
		LogUtils.t("NovelEngine",
				"onOptChpListCompleted retCode is:" + nActionType
						+ ", firstReq=" + isFirstReq);

		final ReportSink reportsink = new QualityReport(bookContext.reportTag, 7, bookId).getSink();		
		// Records the action type, list order and update level before branching.
		reportsink.report(4, new Object[]{nActionType, Boolean.valueOf(reverseOrder), chapId});

		if (nActionType == 0) // diff chapter
		{
			ArrayList<Integer> serverlist = rsp.chapterIds;
			// A shallow copy, so makeDiff builds its own list but shares the ChapterInfo objects.
			ArrayList<ChapterInfo> locallist = (ArrayList<ChapterInfo>) requestAttach.chapters.clone();
			if (null == serverlist || null == locallist) {
				// Missing lists are uploaded as a stat record naming which side was absent.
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
				sb.append(AccountManager.getInstance().getCurrentUserId())
						.append("-");
				sb.append(GuidManager.getInstance().getGuid())
						.append("-");
				sb.append(System.currentTimeMillis());
				Map<String, String> map = new HashMap<String, String>();
				map.put(bookId, sb.toString());
				StatManager.getInstance().upload(
						"MTT_UPLOAD_NOVEL_DIFF", map);
			}
			ArrayList<Integer> reqlist = makeDiff(serverlist, locallist,
					saveChpList);

			// Marks the book so the next chapter-list event from handleNewChapters is flagged.
			flags.put(bookId, true);

			// Missing ids, or a local list shorter than the server's, lead to a by-id fetch.
			// saveChpList goes with it as the list to fill. Example: server ids 1 to 5 with local
			// chapters 1 to 3 gives reqlist [4,5], so chapters 4 and 5 are fetched and nothing is
			// saved here.
			if (reqlist == null || reqlist.size() > 0 || locallist == null || serverlist == null || locallist.size() < serverlist.size())
			{
				reportsink.report(4, new Object[]{"_E_UPDATE_CHAPTER_DIFF", 20, reqlist == null ? -1 : reqlist.size(), 
																										locallist == null ? -1 : locallist.size(), serverlist == null ? -1 : serverlist.size()});
				
				requestDiffChapter(bookId, sn, reqlist, saveChpList, rsp.cookie,
						chapId, queueRanges, limit, start, callback);
				return;
			}
			// Only a complete match gets this far. The merged copy is sorted and becomes both the
			// list to publish and the list to save.
			Collections.sort(saveChpList, new ChapterComparator());
			for(ChapterInfo item : saveChpList){
				chapterList.add(item);
			}
			
			reportsink.report(4, new Object[]{"_E_UPDATE_CHAPTER_DIFF", 10, reqlist == null ? -1 : reqlist.size(), 
					locallist == null ? -1 : locallist.size(), serverlist == null ? -1 : serverlist.size(), chapterList.size()});
			
			// With updateLevel 0 or less the list is published as message 56. Otherwise it goes
			// straight into the chapter manager without a list event.
			if (chapId <= 0) {
				notifyChapterList(bookId, 1, limit, saveChpList, null);
			} else {
				chapterManager.updateChapterList(bookId, saveChpList, true, false);				
			}
			
			if (chapterList.size() > 0) {
				try {
					chapterManager.saveChapters(bookId, start, sn, chapterList, true, chapId, queueRanges, requestAttach.callback);
					// The modify cookie is stored only after a successful save. The next
					// incremental request sends it as lastUpdateTime.
					bookContext.settings.setChapterModifyTime(bookId, rsp.cookie);
					return;
				} catch (Exception e) {
					e.getStackTrace();
					// The exception is swallowed. The callback is told, and execution falls
					// through to the failure report below.
					notifyCallback(bookId, requestAttach.callback);
				}
			}
			else
				notifyCallback(bookId, callback);
			// Reached only after an empty list or a failed save.
			if (chapId > 0) {
				new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail("_E_UPDATE_CHAPTER_DIFF").report("fail");
				new QualityReport(bookContext.reportTag, 7, bookId).setErrorCode("17").setErrorDetail("_E_UPDATE_CHAPTER_DIFF").finish("0");
			}
			
		} 
		else if (nActionType == 1) {
			reportsink.report(4, new Object[]{"_E_UPDATE_CHAPTER_REMAIN", chapId, DebugFormat.describeRanges(queueRanges, true)});
			
			if (chapId > 0) {
				// With a positive update level, content fetching goes on through event 13 with
				// count as keyId and start as currentSeq. Otherwise message 85 publishes the
				// manager's current list again.
				notifyContentRequest(bookId, chapId, count, queueRanges,
						start);
			} else {
				Message msg = Message.obtain();
				msg.what = 85;
				msg.obj = requestAttach;
				handler.sendMessage(msg);
			}
			
			notifyCallback(bookId, callback);
		} else if (nActionType == 2 || nActionType == 4) {
			// Full updates and covers are accepted as they are. An incremental append first has to
			// prove that the local tail still matches the server's anchor.
			boolean isSuccess = (isFirstReq || nActionType == 4);
			
			String prefix;
			if (nActionType == 4)
				prefix = "_E_UPDATE_CHAPTER_COVER"; 
			else
				prefix = "_E_UPDATE_CHAPTER_APPEND";
			
			reportsink.report(4, new Object[]{prefix, 10, isFirstReq, isSuccess, DebugFormat.describeSerialList(rsp.serials),  DebugFormat.describeRanges(queueRanges, true)});

			boolean needMerge = false;
			if (!isSuccess) {
				// Starts from the local list and removes chapters from its tail until it lines up
				// with the server anchor.
				saveChpList = (ArrayList<ChapterInfo>) requestAttach.chapters.clone();
				Anchor serverAnchor = rsp.anchor;
				ArrayList<Anchor> anchorlist = requestAttach.anchors;

				if (null != serverAnchor && null != anchorlist	&& anchorlist.size() > 0) {
					LogUtils.t("NovelEngine", "server anchor:" + serverAnchor.chapterId + "," + serverAnchor.serialId + "," + serverAnchor.chapterName);
		
					int size = anchorlist.size();
					needMerge = false;
					// Walks the local anchors newest first, since they were sent oldest first, and
					// removes one trailing chapter per anchor that does not match the server
					// anchor's chapterId. Example: anchors [A,B,C] with server anchor B removes
					// one chapter for C and stops at B. When no anchor matches, up to one chapter
					// per anchor is removed.
					for (int i = size - 1; i >= 0; i--) {

						Anchor localAnchor = anchorlist.get(i);
						if (localAnchor.chapterId == serverAnchor.chapterId) {
							reportsink.report(4, new Object[]{prefix, 19, DebugFormat.describeAnchor(serverAnchor), DebugFormat.describeAnchor(localAnchor)});
							break;
						}

						needMerge = true;
						if (saveChpList.size() > 0) {
							saveChpList.remove(saveChpList.size() - 1);
						}

						reportsink.report(4, new Object[]{prefix, 20, DebugFormat.describeAnchor(serverAnchor), DebugFormat.describeAnchor(localAnchor)});
					}
				}
				else
				{
					reportsink.report(4, new Object[]{prefix, 21, DebugFormat.describeAnchor(serverAnchor), anchorlist == null ? -1 : anchorlist.size()});					
				}
				
				LogUtils.t("NovelEngine", "hit:" + needMerge);
				// Once the tail has been trimmed, the whole trimmed list is saved with the new
				// serials and the update counts as a success.
				if (needMerge) {
					for(ChapterInfo item : saveChpList){
						chapterList.add(item);
					}
					isSuccess = true;
				}
			}

			// 重新编号的章节序号
			Stack<Integer> indexList = new Stack<Integer>();
			// For a reverse-ordered append, indices are rewritten to 1..n. indexList collects the
			// positions that changed and is passed on as serialStack, so handleNewChapters asks
			// for content at those serials.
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
					reportsink.report(4, new Object[]{prefix, 30});					
				}
			}
				
			ArrayList<BookSerial> serialList = rsp.serials;
			// New serials are numbered after the kept list. Example: 10 kept chapters and 3
			// serials give indices 11, 12 and 13, and an index already present is skipped.
			int serialId = saveChpList.size();
			String debug = null;
			// A random tag that only pairs the two log lines around the conversion.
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
					ChapterInfo chapter = ChapterInfo.fromSerial(item);
					++serialId;
					chapter.index = serialId;
					if (!cacheIndex.contains(chapter.index)) {
						cacheIndex.add(chapter.index);
						saveChpList.add(chapter);
						chapterList.add(chapter);
					}
				} catch (OutOfMemoryError e) { if (debug == null) debug = DebugFormat.describeArrayTrimmed(new Object[]{serialId, e}, true);}
			}
			
			if (debug != null) reportsink.report(4, new Object[]{prefix, 40, debug});
				
			LogUtils.t("NovelEngine", "onOptChpListCompleted serialId:" + serialId  + ", serialList.size:" + serialList.size() + ", saveChpList.size:" + chapterList.size() + " conver2BookChapterInfo --- " + key);
			
			Collections.sort(saveChpList, new ChapterComparator());
			Collections.sort(chapterList, new ChapterComparator());
			if (chapId <= 0) {
				notifyChapterList(bookId, 1, limit, saveChpList, indexList);
			} else {
				chapterManager.updateChapterList(bookId, saveChpList, true, false);				
			}
			if (chapterList.size() > 0) {
				try {
					// isSuccess tells the manager whether this save is accepted. Failures are
					// passed to the callback and reported when updateLevel is positive.
					chapterManager.saveChapters(bookId, start, sn, chapterList, isSuccess, chapId, queueRanges, requestAttach.callback);
					bookContext.settings.setChapterModifyTime(bookId, rsp.cookie);
				} catch (Exception e) {
					e.getStackTrace();
					notifyCallback(bookId, requestAttach.callback);
					if (chapId > 0)
						new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail(e.toString()).report("fail");
				}
			} else {
				notifyCallback(bookId, callback);
				// With nothing new to save and a positive level, content fetching goes on, with
				// the list size as keyId.
				if (chapId > 0)
					notifyContentRequest(bookId, chapId, saveChpList.size(), queueRanges, start);
			}
		} else if (nActionType == 3) {
			LogUtils.t("NovelEngine",	"onOptChpListCompleted _E_UPDATE_CHAPTER_NEED_ANCHOR");

			int anchorPos = rsp.anchorPos;
			reportsink.report(4, new Object[]{"_E_UPDATE_CHAPTER_NEED_ANCHOR", anchorPos});
			// Asks again with the server's anchor count as dlChap, using the same chapters and
			// callback. An anchorPos of 0 falls back to the default of 3.
			requestOptChapter(book, requestAttach.chapters, false, anchorPos, chapId, requestAttach.callback);			
		}
	}
	
	private void onOptDiffChpListCompleted(WUPRequestBase requestBase, WUPResponseBase responseBase) {
		// Handles the by-id fetch sent from the diff branch. Its context carries the list start in
		// cpId and the limit in curSerialId, as requestDiffChapter stored them. A non-zero retCode
		// falls back to a full list update. Otherwise local chapters are updated from the returned
		// serials and saved. Failures before parsing return without any event or callback.
		LogUtils.t("NovelEngine", "onOptDiffChpListCompleted");

		Integer code = responseBase.getReturnCode();
		if (code == null || code.intValue() != 0) return;
		LogUtils.t("NovelEngine", "onOptDiffChpListCompleted code = " + code);
		
		final BookRequestContext requestAttach = (BookRequestContext)requestBase.getBindObject();		
		String bookId = requestAttach.bookId;
		String sn = requestAttach.bookName;
		// The modify cookie from the original list reply. It is stored only after the merged list
		// has been saved.
		long cookie = requestAttach.cookie;
		int chapId = requestAttach.updateLevel;
		Stack<Integer> queueRanges = requestAttach.book.queueRanges;
		int start = requestAttach.cpId;
		int limit = requestAttach.curSerialId;
		ArrayList<ChapterInfo> locallist = requestAttach.chapters;
		
		// An empty local list means there is nothing to update, and the reply is dropped.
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
						+ (cmd == null || cmd.status == null ? null : cmd.status.msg));

		GetChapterByIdRsp getChapterByIdRsp = (GetChapterByIdRsp) JceParser.parse(GetChapterByIdRsp.class, cmd.data);
		LogUtils.t("NovelEngine", "GetChapterByIdRsp is:" + (getChapterByIdRsp == null ? "null" : "not null"));
		if (getChapterByIdRsp == null)
		{
			return;
		}
		
		final ReportSink reportsink = new QualityReport(bookContext.reportTag, 7, bookId).getSink();
		
		final int nActionType = getChapterByIdRsp.retCode;
		if (nActionType != 0) {
			LogUtils.t("NovelEngine", "onOptDiffChpListCompleted step 5");
			
			reportsink.report(12, new Object[]{nActionType});
			
			// A minimal book for the fallback: only id, queue and start index are set.
			// requestOptChapter takes the name and cp id from it too, which here are the defaults.
			NovelBookInfo book = new NovelBookInfo();
			book.bookId = bookId;
			book.queueRanges = queueRanges;
			book.startIndex = start;
			requestOptChapter(book, locallist, true, 0, chapId, requestAttach.callback);
		} else {
			LogUtils.t("NovelEngine", "onOptDiffChpListCompleted step 3");

			ArrayList<BookSerial> remoteSerialList = getChapterByIdRsp.serials;
			ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
			// Each local chapter is updated in place from the serial with the same serial id.
			// Unmatched chapters are kept as they were. Both lists hold the same objects.
			for(ChapterInfo chapter : locallist){
				for(BookSerial serial : remoteSerialList){
					if(chapter.serialId == serial.anchor.serialId){
						chapter.update(serial);
						break;
					}
				}
				chapterList.add(chapter);
			}
			
			// Sorting both lists sorts the same objects twice, so the manager and the event see
			// the same order.
			Collections.sort(locallist, new ChapterComparator());
			reportsink.report(12, new Object[]{"_E_GET_CHAPTER_SUCC", DebugFormat.describeChapterList(locallist)});
			Collections.sort(chapterList, new ChapterComparator());

			LogUtils.t("NovelEngine", "onOptDiffChpListCompleted step 4");
			// Same split as the list handler: with no positive level the list is published,
			// otherwise the manager is updated silently.
			if(chapId <= 0){
				notifyChapterList(bookId, 1, limit, chapterList, null);
			}else{
				chapterManager.updateChapterList(bookId, locallist, true, false);
			}
			
			if (chapterList.size() > 0) {
				try {
					chapterManager.saveChapters(bookId, start, sn, chapterList, true, chapId, queueRanges, requestAttach.callback);
					bookContext.settings.setChapterModifyTime(bookId, cookie);
				} catch (Exception e) {
					// The cookie stays as it was; the failure is reported and the caller is told
					// that the request has ended.
					e.getStackTrace();
					new NovelErrorReporter(bookId).setErrorCode(Integer.valueOf(17)).setDetail(e.toString()).report("fail");
					notifyCallback(bookId, requestAttach.callback);
				}
			}
			else
				notifyCallback(bookId, requestAttach.callback);
		}
	}



  private void onOptContentCompleted(WUPRequestBase request, WUPResponseBase response)
  {
    LogUtils.t("NovelEngine", "onOptContentCompleted edddd:" + System.currentTimeMillis());
    // notifyRequestDone with null posts message 55 with a null request, which the handler ignores.
    if (request == null)
    {
      notifyRequestDone(request);
      return;
    }
    BookRequestContext bindObj = (BookRequestContext)request.getBindObject();
    if (bindObj == null)
    {
      notifyRequestDone(request);
      return;
    }
    // Content report (type 2) and serial report (type 4) are keyed by book and serial. The content
    // report is started only below, and every failure branch fills both.
    QualityReport contentReport = new QualityReport(this.bookContext.reportTag, 2, bindObj.bookId + "-" + bindObj.serialId);
    QualityReport serialReport = new QualityReport(this.bookContext.reportTag, 4, bindObj.bookId + "-" + bindObj.serialId);
    int getConType = bindObj.flags;
    // Content quality is measured only for flags 100 to 104 requested in report mode 0 or 1.
    // Otherwise the report is cancelled at once.
    if ((isSpecialState(Integer.valueOf(getConType))) && ((bindObj.reportMode == 0) || (bindObj.reportMode == 1)))
      contentReport.start(bindObj.bookId, bindObj.serialId).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
    else
      contentReport.cancel();
    // One trace list per reply, added to the context before any branch, so every outcome leaves a
    // mark in traces.
    ArrayList traceList = new ArrayList();
    bindObj.traces.add(traceList);
    if (response == null)
    {
      traceList.add("rsp_nul");
      contentReport.setErrorCode("10");
      serialReport.setErrorCode("10").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
      new NovelErrorReporter(bindObj.bookId).setErrorCode(Integer.valueOf(20)).report("rsp=null");
      new QualityReport(this.bookContext.reportTag, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("rsp=null").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
      notifyRequestDone(request);
      return;
    }
    Integer returnCode = response.getReturnCode();
    LogUtils.t("NovelEngine", "onOptContentCompleted code = " + returnCode);
    // A bad WUP return code is a generic failure, so onWupTaskFailed may still resend the request
    // within the limit for type 16.
    if ((returnCode == null) || (returnCode.intValue() != 0))
    {
      traceList.addAll(Arrays.asList(new Serializable[] { "result", returnCode }));
      contentReport.setErrorCode("11").setErrorDetail("" + returnCode);
      serialReport.setErrorCode("11").setErrorDetail("" + returnCode).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
      new NovelErrorReporter(bindObj.bookId).setErrorCode(Integer.valueOf(20)).report("retcode=" + returnCode);
      new QualityReport(this.bookContext.reportTag, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("retcode=" + returnCode).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
      notifyRequestDone(request);
      return;
    }
    NovelCmdRsp cmdRsp = (NovelCmdRsp)response.get("stRsp");
    // A reply without payload carries its own status code on when it is non-zero, and is otherwise
    // a generic failure.
    if ((cmdRsp == null) || (cmdRsp.data == null))
    {
      traceList.add(cmdRsp == null ? "stRsp_nul" : "vecByteRsp_nul");
      contentReport.setErrorCode("12").setErrorDetail(cmdRsp == null ? "rsp=null" : "rsp.vecByteRsp=null");
      serialReport.setErrorCode("12").setErrorDetail(cmdRsp == null ? "rsp=null" : "rsp.vecByteRsp=null").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
      new NovelErrorReporter(bindObj.bookId).setErrorCode(Integer.valueOf(20)).report(cmdRsp == null ? "rsp=null" : "rsp.vecByteRsp=null");
      new QualityReport(this.bookContext.reportTag, 7, bindObj.bookId).setErrorCode("21").setErrorDetail(cmdRsp == null ? "NovelCmdRsp=null" : "vecByteRsp=null").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
      // A nonzero status code in a reply that has no payload is still passed to listeners.
      if ((cmdRsp != null) && (cmdRsp.status.code != 0))
        notifyRequestCompleted(request, cmdRsp.status.code);
      else
        notifyRequestDone(request);
      return;
    }
    OptContentRsp contentRsp = null;
    // set when the payload could not be decoded (an out-of-memory error does not count)
    int decodeFailed = 0;
    Throwable error = null;
    try
    {
      contentRsp = (OptContentRsp)JceDecoder.decode(OptContentRsp.class, cmdRsp.data);
    }
    catch (InstantiationException | IllegalAccessException decodeError)
    {
      decodeFailed = 1;
      error = decodeError;
    }
    catch (Exception decodeError)
    {
      decodeFailed = 1;
      error = decodeError;
    }
    catch (OutOfMemoryError decodeError)
    {
      // Out of memory still counts as a null reply below, but it does not trigger the chapter
      // report that real decoding errors send.
      error = decodeError;
    }
    catch (Throwable decodeError)
    {
      decodeFailed = 1;
      error = decodeError;
    }
    if (contentRsp == null)
    {
      traceList.add("OptContentRsp_nul");
      contentReport.setErrorCode("13").setErrorDetail(error != null ? error.toString() : null);
      serialReport.setErrorCode("13").setErrorDetail(error != null ? error.toString() : null).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
      new NovelErrorReporter(bindObj.bookId).setErrorCode(Integer.valueOf(20)).report("excp=" + error);
      new QualityReport(this.bookContext.reportTag, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("excp=" + error).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
      // Decoding failures keep the server status code, so onWupTaskFailed sees the server's value
      // rather than 1.
      notifyRequestCompleted(request, cmdRsp.status.code);
      if (decodeFailed != 0)
        requestUserChapterReport(1, "", NovelUtils.formatRanges(bindObj.reqConList), "", "bianmacuowu", bindObj.bookId);
      return;
    }
    Bundle extras = bindObj.extras;
    int retCode = contentRsp.retCode;
    LogUtils.t("NovelEngine", "onOptContentCompleted retCode = " + retCode + "|bookId = " + contentRsp.bookId);
    LogUtils.t("NovelEngine", "onOptContentCompleted bindObj.reqConList = " + bindObj.reqConList.toString() + " getConType=" + getConType);
    if (retCode == 0)
    {
      int offlineFlag = 0;
      // For special flags (105, 106, 108, 109, 111), serials that came back empty or exactly seven
      // characters long are uploaded as a cache stat. The result is then flagged as offline in
      // event 4.
      if (hasSpecialFlags(Integer.valueOf(getConType)))
      {
        ArrayList<BookSerialContent> contents = contentRsp.contents;
        if (contents.size() > 0)
          bindObj.contentCount = contents.size();
        ArrayList<Integer> cachedSerialIds = new ArrayList<>();
        for (BookSerialContent content : contents)
        {
          // Null entries are skipped. Entries with empty content or content exactly 7 characters
          // long must have non-null bookInfo.stAnchor, or this throws.
          if ((content != null) && ((TextUtils.isEmpty(content.content)) || (content.content.length() == 7)))
            cachedSerialIds.add(Integer.valueOf(content.bookInfo.stAnchor.serialId));
        }
        if (cachedSerialIds.size() > 0)
        {
          LogUtils.t("NovelEngine", "getContentSucc contain bookId:" + bindObj.bookId);
          StringBuffer buffer = new StringBuffer();
          buffer.append("getContentSucc-").append(getConType).append("-");
          for (Integer serialId : cachedSerialIds)
          {
            buffer.append(serialId);
            buffer.append("-");
          }
          buffer.append(System.currentTimeMillis());
          Map statMap = new HashMap();
          statMap.put(bindObj.bookId, buffer.toString());
          LogUtils.t("NovelEngine", "getContentSucc string:" + buffer.toString());
          StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CACHE", statMap);
        }
        offlineFlag = 1;
      }
      // Message 62 is posted before message 90 on the same handler, so events 2 and 3 reach
      // listeners before event 4.
      Message message = Message.obtain();
      message.what = 62;
      message.obj = new Object[] { contentRsp, bindObj };
      message.arg1 = 1;
      // The context's extras bundle travels with the message.
      message.setData(extras);
      this.handler.sendMessage(message);
      LogUtils.t("NovelEngine", "saveNovelContent bookId:" + bindObj.bookId + ",start time:" + System.currentTimeMillis());
      notifyOptContentRsp(bindObj, contentRsp, offlineFlag);
      LogUtils.t("NovelEngine", "enddd time:" + System.currentTimeMillis());
    }
    else if (retCode == 6)
    {
      LogUtils.t("NovelEngine", "retCode:" + retCode + ", bindObj.contentOffline:" + bindObj.contentOffline + ", bindObj.serialId:" + bindObj.serialId);
      Message message = Message.obtain();
      message.what = 62;
      message.obj = new Object[] { contentRsp, bindObj };
      message.arg1 = 1;
      message.setData(extras);
      this.handler.sendMessage(message);
      LogUtils.t("NovelEngine", "onOptContentCompleted save start:" + System.currentTimeMillis());
      // Code 6 is delivered like success, but event 4 carries the request's own contentOffline
      // value instead of a flag worked out from the reply.
      notifyOptContentRsp(bindObj, contentRsp, bindObj.contentOffline);
      LogUtils.t("NovelEngine", "onOptContentCompleted save edddd:" + System.currentTimeMillis());
    }
    // code 3 needs no further handling
    else if (retCode != 3)
    {
      if (retCode == 2)
      {
        Message message = Message.obtain();
        message.what = 65;
        message.obj = bindObj;
        this.handler.sendMessage(message);
        // No anchor: event 23 goes out first, then the reports, then the failure with the server
        // status.
        traceList.add("_E_CONTENT_GET_NO_ANCHOR");
        contentReport.setErrorCode("14");
        serialReport.setErrorCode("14").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
        new NovelErrorReporter(bindObj.bookId).setErrorCode(Integer.valueOf(20)).report("_E_CONTENT_GET_NO_ANCHOR");
        new QualityReport(this.bookContext.reportTag, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("_E_CONTENT_GET_NO_ANCHOR").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
        notifyRequestCompleted(request, cmdRsp.status.code);
      }
      else if (retCode == 1)
      {
        // partly received: retry once before reporting
        if (bindObj.retryCount < 1)
        {
          traceList.add(new Object[] { "_E_CONTENT_GET_PARTLY_SUCC", Integer.valueOf(bindObj.retryCount), Long.valueOf(bindObj.startTime) });
          // Resends the stored body unchanged under a new WUP id. The user id in it is the one
          // from the first send.
          WUPRequest retryRequest = buildWupRequest((byte)16, bindObj.cmdReq);
          bindObj.retryCount++;
          bindObj.startTime = System.currentTimeMillis();
          retryRequest.setBindObject(bindObj);
          WUPTaskProxy.send(retryRequest);
        }
        else
        {
          traceList.add("_E_CONTENT_GET_PARTLY_SUCC");
          contentReport.setErrorCode("15");
          serialReport.setErrorCode("15").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
          new NovelErrorReporter(bindObj.bookId).setErrorCode(Integer.valueOf(20)).report("ERR_ONLCON_PARTLY");
          new QualityReport(this.bookContext.reportTag, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("ERR_ONLCON_PARTLY").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
          notifyRequestCompleted(request, cmdRsp.status.code);
        }
      }
      else if ((retCode != 4) && (retCode != 5))
      {
        traceList.add("EOptContentRtn_" + retCode);
        contentReport.setErrorCode("17").setErrorDetail("" + retCode);
        serialReport.setErrorCode("17").setErrorDetail("" + retCode).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
        new NovelErrorReporter(bindObj.bookId).setErrorCode(Integer.valueOf(20)).report("EOptContentRtn_" + retCode);
        new QualityReport(this.bookContext.reportTag, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("EOptContentRtn_" + retCode).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
        // Codes 7 and 8 are reported as failures but still delivered as message 62, so listeners
        // receive the reply.
        if ((retCode != 7) && (retCode != 8))
        {
          notifyRequestDone(request);
        }
        else
        {
          Message message = Message.obtain();
          message.what = 62;
          message.obj = new Object[] { contentRsp, bindObj };
          message.arg1 = 1;
          message.setData(extras);
          this.handler.sendMessage(message);
        }
      }
      else
      {
        LogUtils.t("NovelEngine", "retCode:" + retCode + ", bindObj.contentOffline:" + bindObj.contentOffline + ", bindObj.serialId:" + bindObj.serialId);
        Message message = Message.obtain();
        message.what = 64;
        message.arg1 = 1;
        message.obj = new Object[] { contentRsp, bindObj };
        this.handler.sendMessage(message);
        notifyOptContentRsp(bindObj, contentRsp, bindObj.contentOffline);
      }
    }
  }

  // Public entry point for content. An empty bookId or an empty stack returns 0, and the empty
  // stack is also uploaded as a stat. Argument roles: optType becomes moreSeq, serialUrl the
  // source, readerId ePics, contentUuid the pay token, md5 the url and isFromEndPage the flag
  // stored as thunder. The result is the private call's 0, 1 or 2.
  public int requestOptContent(String bookId, int userCpId, boolean payAuto, int serialId, Stack<Integer> stack, int optType, String serialUrl, int getType, int readerId, String contentUuid, String md5, boolean isFromEndPage, ArrayList<BookCacheInfo> cacheList, boolean contentOffline)
  {
    LogUtils.t("NovelEngine", "requestOptContent bookId:" + bookId + ", userCpId:" + userCpId + ", payAuto:" + payAuto + ", serialId:" + serialId + ", optType:" + optType + ", serialUrl:" + serialUrl + ", getType:" + getType + ", readerId:" + readerId + ", contentUuid:" + contentUuid + ", md5:" + md5 + ", isFromEndPage:" + isFromEndPage + ", contentOffline:" + contentOffline);
    int result;
    if (TextUtils.isEmpty(bookId))
    {
      result = 0;
    }
    else
    {
      boolean isOfflineReq = hasSpecialFlags(Integer.valueOf(getType));
      String stackDesc = DebugFormat.describeRanges(stack, true);
      // Logs the stack ranges to the chapter-list quality report before the stack is checked.
      new QualityReport(this.bookContext.reportTag, 7, bookId).getSink().reportWithCode(9, 1, new Object[] { stackDesc });
      if ((stack != null) && (stack.size() != 0))
      {
        LogUtils.t("NovelEngine", "requestOptContent chpStack=" + stackDesc);
        NovelCmdReq cmdReq = newCmdReq(userCpId);
        ArrayList<BookSerialContentKey> contentKeys = new ArrayList<>();
        // Special flags mark the request body as offline.
        int offlineFlag = isOfflineReq ? 1 : 0;
        OptContentReq optReq = new OptContentReq(bookId, optType, contentKeys, payAuto, offlineFlag);
        // When a special-flag request finds no chapters in the list the manager gives by default,
        // it asks the manager again with different options.
        ArrayList chapters = this.chapterManager.getChapterList(bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false);
        LogUtils.t("NovelEngine", "requestOptContent chapters size:" + chapters.size() + ", optType:" + optType + ", isOfflineReq:" + isOfflineReq);
        result = requestOptContent(bookId, userCpId, payAuto, serialId, stack, optType, serialUrl, getType, readerId, contentUuid, md5, isFromEndPage, cacheList, contentOffline, cmdReq, optReq,
            isOfflineReq && chapters.size() <= 0 ? this.chapterManager.getChapterList(bookId, Boolean.valueOf(false), Boolean.valueOf(true), true, false) : chapters);
      }
      else
      {
        Map statMap = new HashMap();
        StringBuffer buffer = new StringBuffer();
        buffer.append("requestOptContent-").append(bookId).append("-").append(userCpId).append("-").append(payAuto).append("-")
            .append(serialId).append("-").append(optType).append("-").append(serialUrl).append("-").append(getType).append("-")
            .append(readerId).append("-").append(contentUuid).append("-").append(isFromEndPage).append("-").append(contentOffline);
        statMap.put("requestOptContent", buffer.toString());
        StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_REQ_CONTENT", statMap);
        result = 0;
      }
    }
    return result;
  }

  // Sends buyRecordReq as command 23 under WUP type 23, or parks the context with type 23 when
  // there is no token. A reply reaches listeners as events 21 and 22, and a final failure sends
  // both with success false.
  public WUPRequest requestUserPayRecord(int cpId)
  {
    NovelCmdReq cmdReq = newCmdReq(cpId);
    GetBuyRecordReq buyRecordReq = new GetBuyRecordReq();
    cmdReq.cmdId = 23;
    cmdReq.data = buyRecordReq.toByteArray();
    BookRequestContext requestContext = new BookRequestContext();
    requestContext.startTime = System.currentTimeMillis();
    requestContext.cmdId = 21;
    requestContext.cpId = cpId;
    requestContext.cmdReq = cmdReq;
    requestContext.token = token;
    String userToken = token;
    LogUtils.t("NovelEngine", "requestUserPayRecord token:" + (TextUtils.isEmpty(userToken) ? "" : "***"));
    if (isTokenEmpty())
    {
      requestUserToken(requestContext, 23);
      return null;
    }
    cmdReq.userId = new UserID(userToken);
    WUPRequest request = buildWupRequest((byte)23, cmdReq);
    request.setBindObject(requestContext);
    WUPTaskProxy.send(request);
    return request;
  }

  // The first argument is a caller tag stored as callbackId and returned as arg2 of message 73.
  // The third argument becomes the command's cp id. Stat 51 counts only requests actually sent.
  public WUPRequest requestMidasConfig(int cpId, String url, int type)
  {
    String userToken = token;
    GetNovelMidasConfigReq midasConfigReq = new GetNovelMidasConfigReq();
    midasConfigReq.url = url;
    NovelCmdReq cmdReq = newCmdReq(type);
    cmdReq.userId = new UserID(userToken);
    cmdReq.cmdId = 25;
    cmdReq.data = midasConfigReq.toByteArray();
    BookRequestContext requestContext = new BookRequestContext();
    requestContext.startTime = System.currentTimeMillis();
    requestContext.cmdId = 25;
    requestContext.callbackId = cpId;
    requestContext.token = token;
    requestContext.cmdReq = cmdReq;
    if (isTokenEmpty())
    {
      requestUserToken(requestContext, 25);
      return null;
    }
    WUPRequest request = buildWupRequest((byte)25, cmdReq);
    request.setBindObject(requestContext);
    WUPTaskProxy.send(request);
    StatReporter.getInstance().report(51);
    return request;
  }

  // Sent at once with whatever token is there, never parked. The command id is 15, but WUP type 14
  // routes the reply to handleChapterReport, which then looks for command 15.
  public WUPRequest requestUserChapterReport(int type, String author, String chapterName, String resourceName, String info, String bookId)
  {
    String userToken = token;
    NovelCmdReq cmdReq = newCmdRequest();
    cmdReq.cmdId = 15;
    cmdReq.userId = new UserID(userToken);
    UserChapterReportReq reportReq = new UserChapterReportReq();
    reportReq.iReportType = type;
    reportReq.strAuthor = author;
    reportReq.strChapterName = chapterName;
    reportReq.strResourceName = resourceName;
    reportReq.strInfo = info;
    reportReq.strBookId = bookId;
    cmdReq.data = reportReq.toByteArray();
    WUPRequest request = buildWupRequest((byte)14, cmdReq);
    BookRequestContext requestContext = new BookRequestContext();
    requestContext.startTime = System.currentTimeMillis();
    requestContext.cmdId = 15;
    requestContext.token = token;
    requestContext.cmdReq = cmdReq;
    request.setBindObject(requestContext);
    LogUtils.t("NovelEngine", "WUPRequest send  detail :     iReportType : " + reportReq.iReportType + "   strAuther : " + reportReq.strAuthor + "   strChaperName : " + reportReq.strChapterName + "  strResourceName  : " + reportReq.strResourceName + "  strInfo " + reportReq.strInfo);
    WUPTaskProxy.send(request);
    return request;
  }

  // Builds one shelf page of up to 1000 books, the offline actions and the cp id list. Sync data
  // is attached once when any book has syncState 0 or wifi login is enabled. actionList, cpidArray
  // and novelList must be non-null.
  public WUPRequest requestNovelShelfData(int shelfCpId, Integer[] cpidArray, ArrayList<NovelChapter> actionList, String cookie, ArrayList<NovelBookInfo> novelList)
  {
    LogUtils.t("NovelEngine", "requestNovelShelfData shelfCpId=" + shelfCpId + ", actionList:" + actionList.toString());
    String userToken = token;
    NovelCmdReq cmdReq = newCmdReq(shelfCpId);
    GetShelfDataReq shelfDataReq = new GetShelfDataReq();
    shelfDataReq.startIndex = 0;
    shelfDataReq.pageSize = 1000;
    shelfDataReq.offlineOpts = new ArrayList<>();
    for (NovelChapter action : actionList)
    {
      OfflineOpt offlineOpt = new OfflineOpt();
      offlineOpt.bookId = action.bookId;
      offlineOpt.serialId = action.serialId;
      offlineOpt.optType = action.optType;
      shelfDataReq.offlineOpts.add(offlineOpt);
    }
    boolean isWifiLoginEnabled = SettingsManager.getInstance().isWifiLoginEnabled();
    for (NovelBookInfo ni : novelList)
    {
      if ((ni.syncState == 0) || isWifiLoginEnabled)
      {
        shelfDataReq.syncData = this.bookContext.shelfHelper.getSyncData();
        break;
      }
    }
    shelfDataReq.cookie = cookie;
    shelfDataReq.cpIdList = new ArrayList<>();
    for (Integer cpid : cpidArray)
    {
      // Each element is unboxed, so the array must hold no null entries.
      int tempCpid = cpid;
      shelfDataReq.cpIdList.add(Integer.valueOf(tempCpid));
    }
    cmdReq.userId = new UserID(userToken);
    cmdReq.cmdId = 2;
    cmdReq.data = shelfDataReq.toByteArray();
    LogUtils.t("NovelEngine", "requestBookShelfData shelfCpId=" + shelfCpId + ",cpidArray=" + Arrays.deepToString(cpidArray) + ",token=" + (TextUtils.isEmpty(userToken) ? "" : "***"));
    BookRequestContext requestContext = new BookRequestContext();
    requestContext.startTime = System.currentTimeMillis();
    requestContext.cmdId = 2;
    requestContext.cpId = shelfCpId;
    // The array is kept on the context because the handler of message 52 passes it to both shelf
    // events.
    requestContext.cpIdArray = cpidArray;
    requestContext.token = token;
    requestContext.cmdReq = cmdReq;
    if (isTokenEmpty())
    {
      requestUserToken(requestContext, 2);
      return null;
    }
    WUPRequest request = buildWupRequest((byte)2, cmdReq);
    request.setBindObject(requestContext);
    WUPTaskProxy.send(request);
    return request;
  }


    // Sends one collect record for the book, with latest and current anchors, as command 0 under
    // WUP type 13. The reply is read by onUpdateReadHistoryCompleted, which sends event 14 with
    // this optType as subType.
    public WUPRequest requestUpdateNovelInfo(NovelBookInfo info, int optType) {
        LogUtils.t("NovelEngine", "requestUpdateNovelInfo info = " + info + ", optType:" + optType);
        String token = NovelEngine.token;
        optBookReq data = new optBookReq();
        data.collects = new HashMap<String, UserCollect>();
        data.optType = optType;

        UserCollect val = new UserCollect();
        val.bookId = info.bookId;
        val.curSerialId = info.getReadSerialId();
        val.collectTime = info.collectTime;
        val.latestSerialId = info.latestSerialId;
        val.readTime = info.readTime;

        val.latestAnchor = new Anchor();
        val.latestAnchor.chapterId = info.latestChapterId;
        // A missing name is sent as "" rather than null. The same rule holds for the current
        // anchor below.
        if (!TextUtils.isEmpty(info.latestSerialName))
            val.latestAnchor.chapterName = info.latestSerialName;
        else
            val.latestAnchor.chapterName = "";
        val.latestAnchor.serialId = info.latestSerialId;

        Anchor sAnchor = new Anchor();
        sAnchor.chapterId = info.curChapterId;
        sAnchor.serialId = info.getReadSerialId();
        if (!TextUtils.isEmpty(info.readSerialName))
            sAnchor.chapterName = info.readSerialName;
        else
            sAnchor.chapterName = "";

        val.curAnchor = sAnchor;

        data.collects.put(info.bookId, val);
        NovelCmdReq novelCmdReq = newCmdReq(info.srcCpId);
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 0;
        novelCmdReq.data = data.toByteArray();

        LogUtils.t("NovelEngine", "requestUpdateNovelInfo token = " + (TextUtils.isEmpty(token) ? "empty" : "***")
                + ", data.iOptType" + data.optType);

        BookRequestContext request = new BookRequestContext();
        request.startTime = System.currentTimeMillis();
        request.cmdId = 0;// optBook

        request.bookId = info.bookId;
        request.cpId = info.srcCpId;
        request.token = token;
        request.cmdReq = novelCmdReq;
        request.optType = optType;

        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            // no token yet: the request is sent once a token has been fetched
            requestUserToken(request, 13);
        } else {
            wupRequest = buildWupRequest((byte) 13, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }

    // Builds an UpdateChapterReq. A full update sends type 2 with time 0 and no anchors. An
    // incremental one sends the stored modify time and anchors from the end of the local list. For
    // a non-text source with no local chapters it reports and returns null without sending. The
    // reply goes to onOptChpListCompleted, which reads cpId as the list start and curSerialId as
    // the limit.
    public WUPRequest requestOptChapter(NovelBookInfo info, ArrayList<ChapterInfo> chpList, boolean fullUpdate,
                                        int dlChap, int updateLevel, ChapterCallback callback) {
        LogUtils.t("NovelEngine", "requestOptChapter:[" + info + "," + fullUpdate + "," + dlChap
                + "," + updateLevel + "," + callback);

        //数据上报
        QualityReport report = new QualityReport(this.bookContext.reportTag, 7, info.bookId);
        // Records the input list, mode, download count and level before anything is checked.
        report.getSink().report(14, new Object[]{DebugFormat.describeChapterList(chpList), Boolean.valueOf(fullUpdate),
                Integer.valueOf(dlChap), Integer.valueOf(updateLevel)});

        String novelBookId = info.bookId;
        String novelName = info.bookName;
        int bookSource = info.bookSource;
        boolean isTxtSourse = false;

        BookCacheInfo cacheInfo = this.bookContext.getCacheManager().findCacheInfo(info.bookId);
        // A cache entry with sourceType 3 is treated as non-text. Any other entry, or no entry, is
        // text, which allows an empty list.
        if ((cacheInfo != null) && (cacheInfo.sourceType == 3)) {
            isTxtSourse = false;
        } else
            isTxtSourse = true;

        NovelCmdReq novelReq = newCmdReq(info.contentCpId);

        BookRequestContext request = new BookRequestContext();

        UpdateChapterReq chapReq = new UpdateChapterReq();
        chapReq.bookId = novelBookId;
        if (fullUpdate) {
            chapReq.requestType = 2;
            chapReq.lastUpdateTime = 0L;
        } else {
            // A positive level with no list given falls back to the manager's list for the book.
            if ((updateLevel > 0) && (chpList == null))
                chpList = chapterManager.getChapterList(info.bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false);

            if ((isTxtSourse == false) && ((chpList == null) || (chpList.size() <= 0))) {
                LogUtils.t("NovelEngine", "chpList is null");

                StringBuffer sb = new StringBuffer();
                sb.append("reqOptChapter-");
                sb.append(novelBookId).append("-");
                sb.append(AccountManager.getInstance().getCurrentUserId()).append("-");
                sb.append(GuidManager.getInstance().getGuid()).append("-");
                sb.append(System.currentTimeMillis());
                HashMap map = new HashMap();
                map.put(novelBookId, sb.toString());
                StatManager.getInstance().reportEvent("MTT_UPLOAD_NOVEL_CHAPTERS", map);

                //数据上报
                NovelErrorReporter errorReport = new NovelErrorReporter(info);
                errorReport.setErrorCode(Integer.valueOf(16)).report("fail");
                QualityReport report_3 = new QualityReport(this.bookContext.reportTag, 7, novelBookId);
                report_3.setErrorCode("15").finish("0");
                return null;
            }

            // The cookie stored after the last successful save of this book's list.
            chapReq.lastUpdateTime = this.bookContext.settings.getChapterModifyTime(novelBookId);

            // Type 1 for non-text sources, 0 for text.
            chapReq.requestType = (!isTxtSourse ? 1 : 0);

            chapReq.requestCount = dlChap;
            if (dlChap == 0)
                chapReq.requestCount = 3;

            chapReq.anchors = new ArrayList();

            // A text source may come without a list; it then sends no anchors.
            int chpSize = chpList == null ? 0 : chpList.size();
            // Anchors come from the last min(requestCount, list size) chapters. Example: 20
            // chapters with dlChap 0 gives count 3, so chapters 18, 19 and 20 are sent in that
            // order.
            int cnt = Math.min(chapReq.requestCount, chpSize);
            int startIndex = chpSize - 1;
            // the last chapters of the list, sent oldest first
            for (int i = 0; i < cnt; ++i) {
                ChapterInfo chpInfo = chpList.get(startIndex);
                Anchor sAnchor = new Anchor();
                sAnchor.chapterId = chpInfo.chapterId;
                sAnchor.serialId = chpInfo.serialId;
                sAnchor.chapterName = chpInfo.serialName;
                chapReq.anchors.add(sAnchor);
                --startIndex;

                LogUtils.t("NovelEngine", "anchor is:" + sAnchor.chapterId + "," + sAnchor.serialId + "," + sAnchor.chapterName);
            }

            Collections.reverse(chapReq.anchors);

            // The chapter list is kept on the context only for incremental updates. For a full
            // update, chapters and anchors stay unset apart from the empty request.
            request.chapters = chpList;
        }
        byte[] dataBinary = null;
        novelReq.cmdId = 16;
        // Serializing a large anchor set can run out of memory. That is reported with code 16 and
        // the call returns null without parking anything.
        try {
            dataBinary = chapReq.toByteArray();
            novelReq.data = dataBinary;
        } catch (OutOfMemoryError e) {
            LogUtils.t("NovelEngine", "data toByteArray oom!");

            QualityReport report_3 = new QualityReport(this.bookContext.reportTag, 7, novelBookId);
            report_3.setErrorCode("16").setErrorDetail(e.toString()).finish("0");
            return null;
        }

        request.startTime = System.currentTimeMillis();
        // The sent anchors are kept, because an append reply is lined up against them.
        request.anchors = chapReq.anchors;
        request.book = info;

        request.curSerialId = info.getReadSerialId();
        request.bookId = novelBookId;
        request.bookSource = bookSource;
        request.cmdId = 16;
        request.bookName = novelName;
        request.fullUpdate = fullUpdate;
        request.callback = callback;

        request.updateLevel = updateLevel;
        request.cpId = info.contentCpId;
        request.token = token;
        request.cmdReq = novelReq;
        request.nonTxtSource = !isTxtSourse;

        // This local shadows the static token for the log and the UserID below. Both read the same
        // value.
        String token = NovelEngine.token;
        LogUtils.t("NovelEngine", "requestOptChapter token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            LogUtils.t("NovelEngine", "requestOptChapter token is null");
            requestUserToken(request, 6);
        } else {
            novelReq.userId = new UserID(token);
            wupRequest = buildWupRequest((byte) 6, novelReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }

    // Sends command 27 under WUP type 27 with cp id 0. Replies become events 27 and 43, and a
    // final failure sends event 27 with success false.
    public WUPRequest requestBookQuanInfo(String novelBookId) {
        LogUtils.t("NovelEngine", "requestBookQuanInfo bookId:" + novelBookId);
        String token = NovelEngine.token;

        getBookQuanInfoReq req = new getBookQuanInfoReq();
        req.bookId = novelBookId;

        NovelCmdReq novelCmdReq = newCmdReq(0);
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 27;
        novelCmdReq.data = req.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.bookId = novelBookId;

        request.startTime = System.currentTimeMillis();
        request.cmdId = 27;// BookQuan

        request.token = token;
        request.cmdReq = novelCmdReq;

        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 27);
        } else {
            wupRequest = buildWupRequest((byte) 27, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }


    // Asks for the discount of one book as command 21 under WUP type 21. The user id is set only
    // when the request is sent, and a parked request gets it in notifyPendingTaskToken.
    public WUPRequest requestWXUserDiscount(String bookID, int userCpId) {
        NovelCmdReq novelCmdReq = newCmdReq(userCpId);

        getWenXueBookDiscountReq data = new getWenXueBookDiscountReq();
        data.bookIds = new ArrayList<String>();
        data.bookIds.add(bookID);

        novelCmdReq.cmdId = 21;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.startTime = System.currentTimeMillis();
        request.cmdId = 21;
        request.bookId = bookID;
        request.cpId = userCpId;
        request.cmdReq = novelCmdReq;
        request.token = token;

        String token = NovelEngine.token;
        LogUtils.t("NovelEngine", "requestWXUserDiscount token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 21);
        } else {
            novelCmdReq.userId = new UserID(token);
            wupRequest = buildWupRequest((byte) 21, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }

    // One of a batch of requests that share reqKey. Each reply's pay infos are added to
    // chapPayInfos[reqKey] and the count in cmdIdMap goes down by one. Events 18 and 19 go out
    // once, with all the infos, when the count reaches 0. Example: maxNum 3 gives counts 3, 2, 1,
    // 0, so the third reply dispatches; each of the first two files an error report with code 12.
    public WUPRequest requestWXChapsPayedInfos(String bookId, int bookKey, boolean payUser, int startIndex, int count, int maxNum, int reqKey, int userCpId) {
        LogUtils.t("NovelEngine", "requestWXChapsPayedInfos bookId:" + bookId + "|startId:" + startIndex + "|count:" + count);

        NovelCmdReq novelCmdReq = newCmdReq(userCpId);
        getWenXueChapsPayInfoReq data = new getWenXueChapsPayInfoReq();
        data.bookId = bookId;
        data.payUser = payUser;
        data.startId = startIndex;
        data.count = count;
        // The request body uses this engine's cpId, while the context records userCpId.
        data.cpId = cpId;

        novelCmdReq.cmdId = 22;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.startTime = System.currentTimeMillis();
        request.cmdId = 22;
        // bookKey comes back to listeners as extraData.
        request.extraData = bookKey;
        request.followed = true;

        request.payUser = payUser;
        request.reqKey = reqKey;
        request.bookId = bookId;
        request.cpId = userCpId;
        request.cmdReq = novelCmdReq;
        request.token = token;

        if (cmdIdMap.containsKey(reqKey) == false) {
            cmdIdMap.put(reqKey, maxNum);
        }

        if (chapPayInfos.containsKey(reqKey) == false)
            chapPayInfos.put(reqKey, new ArrayList<ChapPayInfo>());

        String token = NovelEngine.token;
        LogUtils.t("NovelEngine", "requestWXChapsPayedInfos token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 22);
        } else {
            novelCmdReq.userId = new UserID(token);
            wupRequest = buildWupRequest((byte) 22, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }


        return wupRequest;
    }

    // The chapter for serialId must be in chapList, because its chapter id and name are read
    // without a null check. Sends command 6 under WUP type 8, and the reply becomes event 8 with
    // userRequest as backupOption.
    public WUPRequest requestBookSourceInfo(String novelBookId, int serialId,
                                            boolean ifchoose, ArrayList<ChapterInfo> chapList) {
        LogUtils.t("NovelEngine", "requestBookSourceInfo bookId: " + novelBookId + ",serialId:" + serialId
                + ", userRequest:" + ifchoose);

        ChapterInfo chpInfo = ChapterInfo.findBySerialId(serialId, chapList);
        NovelCmdReq novelReq = newCmdRequest();
        GetBackupSerialDataReq data = new GetBackupSerialDataReq();

        data.bookId = novelBookId;
        data.serialId = serialId;
        Anchor sAnchor = new Anchor();
        sAnchor.chapterId = chpInfo.chapterId;
        sAnchor.serialId = serialId;
        sAnchor.chapterName = chpInfo.serialName;
        data.anchor = sAnchor;
        LogUtils.t("NovelEngine", "requestNovelSourceInfo token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        novelReq.userId = new UserID(token);
        novelReq.cmdId = 6;//GetBackupSerialDataReq
        novelReq.data = data.toByteArray();
        BookRequestContext request = new BookRequestContext();
        request.startTime = System.currentTimeMillis();

        request.cmdId = 6;
        request.serialId = serialId;
        request.userRequest = ifchoose;
        request.bookId = novelBookId;
        request.token = token;
        request.cmdReq = novelReq;

        if (isTokenEmpty())
            requestUserToken(request, 8);
        else {
            WUPRequest wupRequest = buildWupRequest((byte) 8, novelReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);

            return wupRequest;
        }

        return null;
    }

    // orderId carries the chapter range string and is also stored as chapterList. The two maps are
    // kept so a 1007 reply can trim them. Passing an existing context keeps its retryCount, which
    // limits the chain of 1007 resends. Sends command 20 under WUP type 20.
    public WUPRequest requestPayment(String paidBookId, String orderId, String chanelID,
                                     Integer uiPrice, Map<Integer, Integer> pickedChaptersByPosition,
                                     Map<Integer, Integer> pickedChaptersById, int purchaseType,
                                     int userCpId, BookRequestContext request) {
        NovelCmdReq novelCmdReq = newCmdReq(userCpId);
        CPBooKPayInfoReq data = new CPBooKPayInfoReq();
        data.bookId = paidBookId;
        data.channelId = chanelID;
        data.orderId = orderId;
        data.price = uiPrice;
        data.purchaseType = purchaseType;

        novelCmdReq.cmdId = 20;
        novelCmdReq.data = data.toByteArray();

        if (request == null)
            request = new BookRequestContext();
        request.startTime = System.currentTimeMillis();
        request.cmdId = 20;
        request.bookId = paidBookId;
        request.chapterList = orderId;

        request.price = uiPrice;
        request.chapterPrices = pickedChaptersByPosition;
        request.quanMap = pickedChaptersById;
        request.purchaseType = purchaseType;

        request.cpId = userCpId;
        request.cmdReq = novelCmdReq;
        request.token = token;

        LogUtils.t("NovelEngine", "requestPayment token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 20);
        } else {
            novelCmdReq.userId = new UserID(token);
            wupRequest = buildWupRequest((byte) 20, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }

    // Asks for the listed chapter ids as command 17 under WUP type 15. Name, local list, cookie
    // and level are stored for onOptDiffChpListCompleted, and fromLocal and userCpId travel in
    // curSerialId and cpId.
    WUPRequest requestDiffChapter(String novelBookId, String novelName, ArrayList<Integer> chapIds,
                                  ArrayList<ChapterInfo> readlList, long cookie,
                                  int dlChap, Stack<Integer> serialIds, int fromLocal, int userCpId,
                                  ChapterCallback bookUpdateCallback) {
        LogUtils.t("NovelEngine", "requestDiffChapter bookId:" + novelBookId);

        //数据上报
        QualityReport report = new QualityReport(this.bookContext.reportTag, 7, novelBookId);
        report.getSink().report(5, new Object[]{
                Integer.valueOf(chapIds == null ? -1 : chapIds.size()),
                Integer.valueOf(readlList == null ? -1 : readlList.size()), Integer.valueOf(dlChap)});

        String token = NovelEngine.token;
        LogUtils.t("NovelEngine", "requestDiffChapter token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        NovelCmdReq novelCmdReq = newCmdReq(userCpId);
        GetChapterByIdReq data = new GetChapterByIdReq();
        data.bookId = novelBookId;
        data.chapterIds = chapIds;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 17;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.startTime = System.currentTimeMillis();
        NovelBookInfo info = new NovelBookInfo();
        info.queueRanges = serialIds;
        request.book = info;
        request.bookId = novelBookId;
        request.curSerialId = fromLocal;
        request.cmdId = 17;
        request.bookName = novelName;
        request.chapters = readlList;
        request.cookie = cookie;
        request.updateLevel = dlChap;
        request.cpId = userCpId;
        request.token = token;
        request.cmdReq = novelCmdReq;
        request.callback = bookUpdateCallback;

        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 15);
        } else {
            wupRequest = buildWupRequest((byte) 15, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }
        return wupRequest;
    }

    // Sends command 28 under WUP type 28. The caller's key map is kept as postKey and returned on
    // events 28 and 29 or on the failure event 28.
    public WUPRequest requestBookQuanPostInfo(String bookId, ArrayList<Integer> cmtids,
                                              Map<Integer, Integer> bookQuanReqKey, boolean retQuanInfo,
                                              boolean enableChapComment, String queryWord) {
        LogUtils.t("NovelEngine", "requestBookQuanPostInfo bookId:" + bookId
                + "|postId:" + cmtids
                + ", retQuanInfo:" + retQuanInfo
                + ", enableChapComment:" + enableChapComment);

        String token = NovelEngine.token;
        getBookQuanPostInfoReq data = new getBookQuanPostInfoReq();
        data.bookId = bookId;
        data.postIds = cmtids;
        data.retQuanInfo = retQuanInfo;
        data.enableChapComment = enableChapComment;
        // An empty query word is left out of the body.
        if (TextUtils.isEmpty(queryWord) == false)
            data.queryWord = queryWord;

        NovelCmdReq novelCmdReq = newCmdReq(0);
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 28;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.bookId = bookId;

        request.startTime = System.currentTimeMillis();
        request.cmdId = 28;//getBookQuanPostInfo

        request.postKey = bookQuanReqKey;
        request.token = token;
        request.cmdReq = novelCmdReq;

        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 28);
        } else {
            wupRequest = buildWupRequest((byte) 28, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }

    // Banner position 2 with key 1 as the book. Key 2, the chapter, is added only when bShelf is
    // false. Sent as command 30 under WUP type 31, so onNovelAdInfoCompleted reads the reply.
    public WUPRequest requestBookAdInfo(String bookId, boolean bShelf, int chapterId) {
        LogUtils.t("NovelEngine", "requestBookAdInfo bookId:" + bookId + ",bookAd:" + bShelf + ",serialId:" + chapterId);
        getShelfOPBannerReq data = new getShelfOPBannerReq();
        data.posType = 2;
        data.keys = new HashMap<Integer, String>();
        data.keys.put(1, bookId);
        if (bShelf == false)
            data.keys.put(2, Integer.toString(chapterId));

        NovelCmdReq novelCmdReq = newCmdReq(0);
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 30;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.bookId = bookId;

        request.startTime = System.currentTimeMillis();
        request.cmdId = 30;

        request.token = token;
        request.cmdReq = novelCmdReq;

        // start stores the chapterId argument.
        request.start = chapterId;
        request.bookAd = bShelf;

        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 31);
        } else {
            wupRequest = buildWupRequest((byte) 31, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }
        return wupRequest;
    }

    // Packs one record per read action and sends command 35 under WUP type 35, whose retry limit
    // is 0. The reply, if any, only becomes event 42 with success false.
    public WUPRequest requestReportUserReadAction(ArrayList<NovelSource> readActionList) {
        int reqId = 0;
        NovelCmdReq novelCmdReq = newCmdReq(reqId);
        reportUserReadActionReq data = new reportUserReadActionReq();
        data.records = new ArrayList<>();

        UserReadActionRecord record = null;
        LogUtils.t("NovelEngine", "requestReportUserReadActionReq readActionList:" + readActionList.size());
        for (NovelSource source : readActionList) {
            record = new UserReadActionRecord();
            record.actionType = source.actionType;
            record.readTime = source.readTime;
            record.serialId = source.serialId;
            record.bookId = source.bookId;
            record.duration = source.duration;
            data.records.add(record);
        }

        novelCmdReq.cmdId = 35;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.startTime = System.currentTimeMillis();
        request.cmdId = 35;
        request.cmdReq = novelCmdReq;
        request.token = token;

        String token = NovelEngine.token;
        LogUtils.t("NovelEngine", "requestReportUserReadActionReq token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 35);
        } else {
            novelCmdReq.userId = new UserID(token);
            wupRequest = buildWupRequest((byte) 35, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }

    // optType 0 asks for the listed books.
    public WUPRequest requestBookList(ArrayList<String> novelIds, int userCpId,
                                      ArrayList<Integer> cpIds) {
        return requestOptBook(novelIds, 0, userCpId, cpIds);
    }

    public WUPRequest requestBookListWithFlag(ArrayList<String> novelIds,
                                              int userCpId, ArrayList<Integer> cpIds,
                                              boolean bAddBookSta) {
        // optType 9 when adding shelf state, 1 otherwise.
        return bAddBookSta ? requestOptBook(novelIds, 9, userCpId, cpIds)
                : requestOptBook(novelIds, 1, userCpId, cpIds);
    }

    // Sends the shelf order with local book ids left out, as command 1 with opType 6. WUP type 12
    // means the sort goes with the shelf and 11 means it does not. Success becomes event 15, and a
    // final failure sends event 0.
    public WUPRequest requestOptUserBookSort(ArrayList<NovelBookInfo> infoList, boolean imm4Shelf,
                                             int userCpId) {
        LogUtils.t("NovelEngine", "requestOptUserBookSort updateShelf = " + imm4Shelf + "|eCPID:" + userCpId);
        NovelCmdReq novelCmdReq = newCmdReq(userCpId);
        optConfReq req = new optConfReq();
        req.opType = 6;
        req.bookIds = new ArrayList<String>();
        if (infoList != null) {
            for (NovelBookInfo ans : infoList) {
                if (NovelBookInfo.isLocalBookId(ans.bookId)) {
                } else {
                    req.bookIds.add(ans.bookId);
                    LogUtils.t("NovelEngine", "requestOptUserBookSort: cpid=" + userCpId + " [" + req.bookIds.size()
                            + "/" + infoList.size() + "] " + ans.bookName + "," + ans.bookId + ",srcCp_" + ans.srcCpId);
                }
            }
        }
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 1;
        novelCmdReq.data = req.toByteArray();
        LogUtils.t("NovelEngine", "requestOptUserBookSort token = " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        LogUtils.t("NovelEngine", "requestOptUserBookSort data.iOptType " + req.opType);
        BookRequestContext request = new BookRequestContext();
        request.startTime = System.currentTimeMillis();
        request.cmdId = 1;
        request.cpId = userCpId;
        request.token = token;
        request.cmdReq = novelCmdReq;
        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, imm4Shelf ? 12 : 11);
        } else {
            if (imm4Shelf) {
                wupRequest = buildWupRequest((byte) 12, novelCmdReq);
            } else {
                wupRequest = buildWupRequest((byte) 11, novelCmdReq);
            }
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }






	/**
	 * wenxue章节付费信息请求：<请求序号, 尚未返回的请求数>
	 */
	/**
	 * wenxue章节付费信息请求：<请求序号, 已返回的章节付费信息>
	 */



	public void createHandler() {
		// All messages posted by the WUP callbacks land here on the main thread, so listeners,
		// pendingRequests and the pay-info maps are touched from one thread. createHandler must
		// run before any request is made, as the constructor does.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 51:
					LogUtils.t("NovelEngine", "handleMessage NOTIFY_REQUEST_TOKEN:" + msg.arg1);
					// Only 1001 and 1002 are acted on. Each resends or fails all parked contexts
					// through onTokenResult.
					switch (msg.arg1) {
					case 1001:
						LogUtils.t("NovelEngine", " WUP_REQUEST_TOKEN_SUCC:" + pendingRequests.size());
						onTokenResult(true, msg);
						break;
					case 1002:
						LogUtils.t("NovelEngine", " WUP_REQUEST_TOKEN_FAIL:" + pendingRequests.size());
						onTokenResult(false, msg);
						break;
					}
					break;
				case 52:
					boolean succ = msg.arg1 == 1;
					Object[] data = (Object[]) msg.obj;
					GetShelfDataRsp getShelfDataRsp = (GetShelfDataRsp) data[0];

					// 发送书架获得信息
					NovelEvent event = new NovelEvent(succ, 1);
					event.data = getShelfDataRsp;
					event.userCpId = msg.arg2;
					event.cpIdArray = (Integer[]) data[1];
					LogUtils.t("NovelEngine", "handleMessage(NOTIFY_REQUEST_BOOKSHELF) -> TYPE_NOVEL_SHEF_DATA callBackData.userCpId=" + event.userCpId + ", callBackData.cpIdArray=" + Arrays.deepToString(event.cpIdArray));
					dispatchEvent(event);

					// 发送ui
					NovelEvent callBack = new NovelEvent(succ, 0);
					callBack.data = getShelfDataRsp;
					callBack.userCpId = msg.arg2;
					callBack.cpIdArray = (Integer[]) data[1];
					LogUtils.t("NovelEngine", "handleMessage(NOTIFY_REQUEST_BOOKSHELF) -> TYPE_NOVEL_SHEF_UI callBack.userCpId=" + callBack.userCpId);
					dispatchEvent(callBack);
					break;
				case 53:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						// The config flag data[1] is stored before listeners get event 20.
						bookContext.settings.setSysConfigMd5((String) data[1]);
						NovelEvent ev = new NovelEvent(succ, 20);
						ev.data = data[0];
						dispatchEvent(ev);
					}
					break;
				case 54:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof optBookRsp) {
						NovelEvent ev = new NovelEvent(succ, 5);
						ev.data = (optBookRsp) msg.obj;
						dispatchEvent(ev);
					}
					break;
				case 55:
					// arg1 carries the failure code into onWupTaskFailed, where 2 means a WUP task
					// failure that is never retried there.
					WUPRequest wup = (WUPRequest) msg.obj;
					int reqKey = msg.arg1;
					if (wup != null) {
						onWupTaskFailed(wup, reqKey);
					}
					break;
				case 56:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_BOOK_CHAPTER_LIST: msg=" + msg);
					// A false result still gives listeners a failed last-chapter event and an
					// empty list event, so none of them waits forever.
					boolean result = handleNewChapters(msg);
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_BOOK_CHAPTER_LIST: result=" + result);
					if (!result) {
						NovelEvent lastChapterEvent = new NovelEvent(false, 7);
						BookRequestContext context = (BookRequestContext) msg.obj;
						lastChapterEvent.bookId = context.bookId;
						lastChapterEvent.fromNetwork = msg.arg2 == 1;
						dispatchEvent(lastChapterEvent);

						NovelEvent listEvent = new NovelEvent(false, 6);
						listEvent.fromNetwork = msg.arg2 == 1;
						listEvent.bookId = context.bookId;
						listEvent.chapters = new ArrayList<ChapterInfo>();
						dispatchEvent(listEvent);
					}
					break;
				case 57:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_USER_CONF +++++++");
					optConfRsp rsp = (optConfRsp) msg.obj;

					// The settings object doubles as the reading configuration.
					SerialConfig conf = bookContext.settings;
					if (rsp.opType == 4) {
						LogUtils.t("NovelEngine", "update userconfig from server");
						// 更新用户配置数据
						UserConfig config = rsp.userConfig;
						// The server level is offset by 4, as in the upload.
						conf.setFontSize(config.fontSize + 4);
						conf.setBackgroundStyle(config.backgroundStyle);
						if (config.lineSpacing > 0) {
							conf.setLineSpacing(config.lineSpacing);
						}
						if (!TextUtils.isEmpty(config.brightness)) {
							// brightness must be a decimal integer string.
							conf.setBrightness(Integer.parseInt(config.brightness));
						}
						if (config.pageTurnMode > 0) {
							conf.setPageTurnMode(config.pageTurnMode);
						}
						// Orientation is offset by 4 just like the font size.
						conf.setOrientation(config.orientation + 4);
						// 配置更新后发送通知
						NovelEvent e = new NovelEvent(true, 36);
						dispatchEvent(e);
					}else{
						// Any reply other than opType 4 counts as the answer to a pending config
						// request and clears that flag.
						if(conf.isNeedRequestUserConf()){
							conf.setNeedRequestUserConf(false);
						}
					}

					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_USER_CONF -------");
					break;
				case 58:
					succ = msg.arg1 == 1;
					data = (Object[]) msg.obj;
					GetBackupSerialDataRsp backupRsp = (GetBackupSerialDataRsp) data[0];
					BookRequestContext backupContext = (BookRequestContext) data[1];
					NovelEvent evt = new NovelEvent(succ, 8);
					evt.bookId = backupContext.bookId;
					// The backup event reports the serial id in its chapterId field.
					evt.chapterId = backupContext.serialId;
					evt.backupOption = backupContext.userRequest;
					evt.data = backupRsp;
					dispatchEvent(evt);
					break;
				case 60:
					boolean flag = msg.arg1 == 1;
					if (flag && (msg.obj instanceof BookRequestContext)) {
						BookRequestContext historyContext = (BookRequestContext) msg.obj;
						NovelEvent historyEvent = new NovelEvent(true, 14);
						historyEvent.bookId = historyContext.bookId;
						historyEvent.subType = historyContext.optType;
						historyEvent.userCpId = historyContext.cpId;
						dispatchEvent(historyEvent);
					}
					break;
				case 61:
					NovelEvent e = new NovelEvent(true, 9);
					e.data = (UserChapterReportRsp) msg.obj;
					dispatchEvent(e);
					break;
				case 62:
					// Content delivery. returnId 0 with flag 109 first sends event 3. returnId 0
					// or 1 sends event 2. Special flags and flags 101, 102 and 112 then ask for
					// the next batch from the same stack until it is empty. Example: a 109
					// download of 25 serials goes out in batches of 10, 10 and 5, and the last
					// event 3 reports finished.
					data = (Object[]) msg.obj;
					BookRequestContext context = (BookRequestContext) data[1];
					Stack <Integer> stack = context.extra.serialStack;

					succ = msg.arg1 == 1;

					int returnId = context.returnId;
					int cmdId = context.flags;
					int source = context.source;
					int start = context.start;
					int limit = context.limit;
					String bookId = context.bookId;
					// The context's cpId travels in count and is passed on as userCpId and to
					// the next request.
					int count = context.cpId;
					boolean offline = context.offline;
					boolean thunder = context.thunder;
					ArrayList <BookCacheInfo> cacheList = context.cacheList;
					if (returnId == 0) {
						if (cmdId == 109) {
							e = new NovelEvent(succ, 3);
							e.data = (OptContentRsp) data[0];
							e.flags = cmdId;
							e.source = source;
							e.startIndex = start;
							e.bookId = bookId;
							e.limit = limit;
							e.offline = offline;
							e.userCpId = count;
							// finished is true only when a stack exists and has been emptied.
							e.finished = stack != null && stack.size() <= 0;
							e.thunder = thunder;
							dispatchEvent(e);
						}
					}
					if (returnId == 0 || returnId == 1) {
						e = new NovelEvent(succ, 2);
						e.data = (OptContentRsp) data[0];
						e.flags = cmdId;
						e.source = source;
						e.startIndex = start;
						e.bookId = bookId;
						e.userCpId = count;
						e.finished = stack != null && stack.size() <= 0;
						e.thunder = thunder;
						e.requestContext = context;
						dispatchEvent(e);
					}

					if (returnId == 0
							&& (hasSpecialFlags(cmdId) || cmdId == 102
									|| cmdId == 101 || cmdId == 112)) {
						// 若有后续章节需要继续发送请求
						if (stack != null && stack.size() > 0) {
							if (canRequestAgain(bookId, returnId, cmdId)) {
								// The next batch starts at the stack top and passes offline as
								// payAuto and thunder as isFromEndPage, with the same flags and
								// cache list.
								requestOptContent(bookId, count, offline, stack.peek(), stack, 0, "", cmdId, 0,
										"", "", thunder, cacheList, false);
							}
						} else {
							// Once the stack is empty, special-flag chains drop the book's cached
							// chapter list.
							if (hasSpecialFlags(cmdId)) {
								chapterCache.remove(bookId);
							}
						}
					}
					break;
				case 63:
					succ = msg.arg1 == 1;
					data = (Object[]) msg.obj;
					BookRequestContext infoContext = (BookRequestContext) data[1];
					e = new NovelEvent(succ, 11);

					GetInfoDataRsp infoRsp = (GetInfoDataRsp) data[0];
					e.data = infoRsp;

					e.userCpId = infoContext.cpId;
					e.infoType = infoContext.infoType;
					e.bookId = infoContext.bookId;
					e.requestArg = msg.arg2;
					dispatchEvent(e);

					e = new NovelEvent(succ, 12);
					e.userCpId = infoContext.cpId;
					e.infoType = infoContext.infoType;
					e.data = infoRsp;
					// Event 12 needs the book's detail in the reply. Without it, success is forced
					// to false and serialCount keeps its default.
					if (infoRsp != null && infoRsp.infoMap != null && infoRsp.infoMap.get(infoContext.bookId) != null
							&& infoRsp.infoMap.get(infoContext.bookId).bookDetail != null) {
						e.serialCount = infoRsp.infoMap.get(infoContext.bookId).bookDetail.serialCount;
					} else {
						e.success = false;
					}

					e.bookId = infoContext.bookId;
					e.requestArg = msg.arg2;
					dispatchEvent(e);
					break;
				case 64:
					succ = msg.arg1 == 1;
					if (msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						e = new NovelEvent(succ, 10);
						e.data = (OptContentRsp) data[0];
						// Only the reply and the context's source reach event 10.
						e.source = ctx.source;
						dispatchEvent(e);
					}

					break;
				case 65:
					e = new NovelEvent(false, 23);
					dispatchEvent(e);
					break;
				case 66:
					e = new NovelEvent(true, 15);
					e.data = msg;
					// Both the sort result (arg1) and the cp id (arg2) are in the Message put into
					// data.
					e.userCpId = msg.arg2;
					dispatchEvent(e);
					break;
				case 67:
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						e = new NovelEvent(true, 16);
						e.bookId = ctx.bookId;
						e.data = (CPBookPayInfoResp) data[0];
						e.requestContext = ctx;
						dispatchEvent(e);
					}
					break;
				case 68:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						NovelEvent ev = new NovelEvent(succ, 17);
						ev.bookId = (String) data[1];
						ev.data = (getWenXueBookDiscountResp) data[0];
						dispatchEvent(ev);
					}
					break;
				case 69:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_WX_CHAPS_PAYED");
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];

						// The request key picks the batch in cmdIdMap and chapPayInfos.
						reqKey = ctx.reqKey;
						LogUtils.t("NovelEngine", "reqKey:" + reqKey);

						boolean followed = ctx.followed;
						// Contexts marked not followed deliver their own reply straight away.
						// requestWXChapsPayedInfos always marks them followed.
						if (!followed) {
							e = new NovelEvent(succ, 18);
							e.data = ((getWenXueChapsPayInfoResp) data[0]).payInfos;
							e.bookId = ctx.bookId;
							e.extraData = ctx.extraData;
							dispatchEvent(e);
							e = new NovelEvent(succ, 19);
							e.data = ((getWenXueChapsPayInfoResp) data[0]).payInfos;
							e.bookId = ctx.bookId;
							e.extraData = ctx.extraData;
							dispatchEvent(e);
						} else {
							// A key no longer in the maps, for instance after its batch already
							// finished, delivers that reply by itself in the else branch below.
							if (cmdIdMap.containsKey(reqKey) && chapPayInfos.containsKey(reqKey)) {
								ArrayList <ChapPayInfo> values = chapPayInfos.get(reqKey);
								values.addAll(((getWenXueChapsPayInfoResp) data[0]).payInfos);
								LogUtils.t("NovelEngine", "values size:" + values.size());
								Integer reqResult = cmdIdMap.get(reqKey);
								LogUtils.t("NovelEngine", "reqResult:" + reqResult);
								// The count is kept per key. When it is 0 or less, both maps are
								// cleared and the gathered list is sent.
								reqResult -= 1;
								// 如果所有数据都已经收到
								// 处理数据
								if (reqResult <= 0) {
									cmdIdMap.remove(reqKey);
									chapPayInfos.remove(reqKey);

									// 更新数据
									e = new NovelEvent(succ, 18);
									e.data = values;
									e.bookId = ctx.bookId;
									e.extraData = ctx.extraData;
									dispatchEvent(e);
									e = new NovelEvent(succ, 19);
									e.data = values;
									e.bookId = ctx.bookId;
									e.extraData = ctx.extraData;
									dispatchEvent(e);
								} else {
									cmdIdMap.put(reqKey, reqResult);
									// 统计
									NovelErrorReporter stat = new NovelErrorReporter(ctx.bookId);
									stat.setErrorCode(Integer.valueOf(12)).report("fail");

									// 正在等待数据,不处理

								}
							} else {
								e = new NovelEvent(succ, 18);
								e.data = ((getWenXueChapsPayInfoResp) data[0]).payInfos;
								e.bookId = ctx.bookId;
								e.extraData = ctx.extraData;
								dispatchEvent(e);
								e = new NovelEvent(succ, 19);
								e.data = ((getWenXueChapsPayInfoResp) data[0]).payInfos;
								e.bookId = ctx.bookId;
								e.extraData = ctx.extraData;
								dispatchEvent(e);
							}
						}
					}
					break;
				case 70:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof GetBuyRecordRsp) {
						e = new NovelEvent(succ, 21);
						e.data = msg.obj;
						dispatchEvent(e);
						e = new NovelEvent(succ, 22);
						e.data = msg.obj;
						dispatchEvent(e);
					}
					break;
				case 71:
					// Event 13 built by notifyContentRequest, dispatched unchanged.
					dispatchEvent((NovelEvent) msg.obj);
					break;
				case 72:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof GetWenxueAccountRsp) {
						e = new NovelEvent(succ, 24);
						e.data = msg.obj;
						dispatchEvent(e);
						e = new NovelEvent(succ, 25);
						e.data = msg.obj;
						dispatchEvent(e);
					}
					break;
				case 73:
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						e = new NovelEvent(true, 26);
						e.data = data[0];
						// arg1 is the server status from the Midas reply (1 from the failure path)
						// and arg2 the caller's callbackId.
						e.arg1 = msg.arg1;
						e.arg2 = msg.arg2;
						e.tag = (String) data[1];
						dispatchEvent(e);
					}
					break;
				case 74:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						e = new NovelEvent(succ, 27);
						e.bookId = (String) data[1];
						e.data = (getBookQuanInfoRsp) data[0];
						dispatchEvent(e);
						e = new NovelEvent(succ, 43);
						e.bookId = (String) data[1];
						dispatchEvent(e);
					}
					break;
				case 75:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						e = new NovelEvent(succ, 28);
						e.bookId = ctx.bookId;
						e.postKey = ctx.postKey;
						e.data = (getBookQuanPostInfoRsp) data[0];
						dispatchEvent(e);
						e = new NovelEvent(succ, 29);
						e.bookId = ctx.bookId;
						e.postKey = ctx.postKey;
						e.data = (getBookQuanPostInfoRsp) data[0];
						dispatchEvent(e);
					}
					break;
				case 77:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						e = new NovelEvent(succ, 31);
						e.data = (getContentBannerPolicyRsp) data[0];
						e.bookId = (String) data[1];
						dispatchEvent(e);
						e = new NovelEvent(succ, 32);
						e.data = (getContentBannerPolicyRsp) data[0];
						e.bookId = (String) data[1];
						dispatchEvent(e);
					}
					break;
				case 78:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						e = new NovelEvent(succ, 33);
						e.data = (getShelfOPBannerRsp) data[0];
						e.bookId = ctx.bookId;
						e.chapterId = ctx.start;
						e.bookAd = ctx.bookAd;
						dispatchEvent(e);
						e = new NovelEvent(succ, 34);
						e.data = (getShelfOPBannerRsp) data[0];
						e.bookId = ctx.bookId;
						e.chapterId = ctx.start;
						e.bookAd = ctx.bookAd;
						dispatchEvent(e);
					}
					break;
				case 79:
					LogUtils.t("NovelEngine", "NOTIFY_REFRESH_ACCOUNT_INFO_FAIL:79");
					// Failing the account refresh fails every parked request.
					onTokenResult(false, msg);
					break;
				case 80:
					LogUtils.t("NovelEngine", "NOTIFY_REFRESH_ACCOUNT_INFO_SUCC:80");
					// A fetch with no parked context of its own. When it succeeds, message 51
					// resends everything parked meanwhile.
					requestUserToken((BookRequestContext) null, 1003);
					break;
				case 81:
					LogUtils.t("NovelEngine", "handleMessage NOTIFY_REQUEST_USER_TOKEN_WRAPPER:" + msg.arg1);
					// requestUserToken routes through here so that pendingRequests and
					// tokenPending are changed on the main thread.
					BookRequestContext tokenCtx = (BookRequestContext) msg.obj;
					reqKey = msg.arg1;
					requestUserToken2(tokenCtx, reqKey);
					break;
				case 82:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof getSignInfoRsp) {
						e = new NovelEvent(succ, 37);
						e.data = msg.obj;
						dispatchEvent(e);
						e = new NovelEvent(succ, 38);
						e.data = msg.obj;
						dispatchEvent(e);
					}
					break;
				case 83:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof doSignRsp) {
						e = new NovelEvent(succ, 37);
						e.data = msg.obj;
						dispatchEvent(e);
						e = new NovelEvent(succ, 40);
						e.data = msg.obj;
						dispatchEvent(e);
					}
					break;
				case 84:
					e = new NovelEvent(false, 42);
					dispatchEvent(e);
					break;
				case 85:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_BOOK_CHAPTER_LIST2");
					BookRequestContext listContext = (BookRequestContext) msg.obj;
					NovelEvent listEvent = new NovelEvent(true, 6);
					listEvent.fromNetwork = false;
					listEvent.bookId = listContext.bookId;
					listEvent.chapters = new ArrayList <ChapterInfo>();
					// The chapters are copied into a new list, so changing listEvent.chapters does
					// not alter the list the manager returned.
					listEvent.chapters.addAll(chapterManager.getChapterList(listContext.bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false));
					dispatchEvent(listEvent);
					break;
				case 86:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_EPUB_URL_N_KEY");
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						NovelEvent ev = new NovelEvent(succ, 44);
						ev.data = (getEpubBookInfoRsp) data[0];
						ev.bookId = ctx.bookId;
						ev.extraData = ctx.resourceKey;
						dispatchEvent(ev);
					}
					break;
				case 87:
					if (msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						IPResourceInfoOfBook[] resourceInfos = (IPResourceInfoOfBook[]) data[0];
						NovelEvent ev = new NovelEvent(true, 45);
						ev.bookId = ctx.bookId;
						ev.data = resourceInfos;
						dispatchEvent(ev);
					}
					break;
				case 88:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						NovelEvent ev = new NovelEvent(succ, 46);
						ev.bookId = ctx.bookId;
						ev.data = (getCpBookPayInfoResp) data[0];
						ev.extraData = ctx.extraData;
						dispatchEvent(ev);
					}
					break;
				case 89:
					if (msg.obj instanceof getNoticeInfoRsp) {
						NovelEvent ev = new NovelEvent(true, 47);
						ev.data = msg.obj;
						dispatchEvent(ev);
					}
					break;
				case 90:
					data = (Object[]) msg.obj;
					BookRequestContext contentContext = (BookRequestContext) data[1];
					OptContentRsp contentRsp = (OptContentRsp) data[0];

					e = new NovelEvent(true, 4);
					e.data = contentRsp;
					e.requestContext = contentContext;
					e.requestCode = msg.arg1;

					dispatchEvent(e);
					break;
				case 91:
					if (msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						// data[0] is the callbackId from requestOfferAppSign2, unboxed into the
						// event's arg2.
						int timestamp = (Integer) data[0];
						GetOfferAppSignRsp signRsp = (GetOfferAppSignRsp) data[1];
						NovelEvent ev = new NovelEvent(msg.arg1 != 0, 49);
						ev.arg2 = timestamp;
						ev.data = signRsp;
						dispatchEvent(ev);
					}
					break;
				case 92:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_DONWLOAD_INFO");
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						NovelEvent ev = new NovelEvent(succ, 50);
						ev.data = (getDownloadInfoRsp) data[0];
						ev.bookId = ctx.bookId;
						ev.extraData = ctx.resourceKey;
						dispatchEvent(ev);
					}
					break;
				default:
					break;
				}
			}
		};
	}



  void handleBookOpResources(WUPRequestBase paramWUPRequestBase, WUPResponseBase paramWUPResponseBase)
  {
    // Keeps the resources with both a url and a wording text and sends them as an array in message
    // 87, which becomes event 45. A non-zero ret, or no resources, fails with the server status.
    // The filtered array can be empty even when the reply listed entries.
    BookRequestContext localBookRequestContext = (BookRequestContext)paramWUPRequestBase.getBindObject();
    Integer returnCode = paramWUPResponseBase.getReturnCode();
    LogUtils.t("NovelEngine", "onBookOpResources bookid:" + localBookRequestContext.bookId + " result:" + returnCode);
    Message localMessage;
    if ((returnCode != null) && (returnCode.intValue() == 0)) {
      NovelCmdRsp localNovelCmdRsp = (NovelCmdRsp)paramWUPResponseBase.get("stRsp");
      if (localNovelCmdRsp == null) {
        LogUtils.t("NovelEngine", "onBookOpResources novelCmd==null");
        notifyRequestDone(paramWUPRequestBase);
      } else {
        getBookOpResourceRsp localGetBookOpResourceRsp = (getBookOpResourceRsp)JceParser.parse(getBookOpResourceRsp.class, localNovelCmdRsp.data);
        if ((localGetBookOpResourceRsp == null) || (localGetBookOpResourceRsp.ret != 0) || (localGetBookOpResourceRsp.resources == null) || (localGetBookOpResourceRsp.resources.isEmpty())) {
          LogUtils.t("NovelEngine", "onBookOpResources " + (localGetBookOpResourceRsp == null ? "rsp==null" : new StringBuilder().append("iRet=").append(localGetBookOpResourceRsp.ret).append("vec.size=").append(localGetBookOpResourceRsp.resources == null ? -1 : localGetBookOpResourceRsp.resources.size()).toString()));
          notifyRequestCompleted(paramWUPRequestBase, localNovelCmdRsp.status.code);
        }
        else
        {
          ArrayList localArrayList = new ArrayList();
          Iterator localIterator = localGetBookOpResourceRsp.resources.iterator();
          while (localIterator.hasNext())
          {
            IPResourceInfoOfBook localIPResourceInfoOfBook = (IPResourceInfoOfBook)localIterator.next();
            if ((localIPResourceInfoOfBook == null) || (TextUtils.isEmpty(localIPResourceInfoOfBook.url)) || (TextUtils.isEmpty(localIPResourceInfoOfBook.wording))) {
              continue;
            }
            LogUtils.t("NovelEngine", "onBookOpResources bid:" + localBookRequestContext.bookId + " wording:" + localIPResourceInfoOfBook.wording + " open:" + localIPResourceInfoOfBook.open + " url:" + localIPResourceInfoOfBook.url);
            localArrayList.add(localIPResourceInfoOfBook);
          }
          localMessage = Message.obtain();
          localMessage.what = 87;
          localMessage.arg1 = 1;
          localMessage.obj = new Object[] { (IPResourceInfoOfBook[])localArrayList.toArray(new IPResourceInfoOfBook[localArrayList.size()]), localBookRequestContext };
          this.handler.sendMessage(localMessage);
        }
      }
    }
    else
    {
      notifyRequestDone(paramWUPRequestBase);
    }
  }

  public void handleChapterReport(WUPResponseBase paramWUPResponseBase)
  {
    // Only replies whose command is 15 are used. Anything else is dropped without a message.
    Object localObject = paramWUPResponseBase.get("stRsp");
    if (localObject instanceof NovelCmdRsp)
    {
      NovelCmdRsp localNovelCmdRsp = (NovelCmdRsp)localObject;
      if (localNovelCmdRsp.cmd == 15)
      {
        UserChapterReportRsp localUserChapterReportRsp = (UserChapterReportRsp)JceParser.parse(UserChapterReportRsp.class, localNovelCmdRsp.data);
        Message localMessage = Message.obtain();
        localMessage.what = 61;
        localMessage.obj = localUserChapterReportRsp;
        this.handler.sendMessage(localMessage);
      }
    }
  }

  /**
   * Handles a failed request. It first tries to resend from the stored cmdReq, and only when
   * that is not allowed does it tell listeners or the handler, depending on the request type.
   */
  void onWupTaskFailed(WUPRequest paramWUPRequest, int errorCode)
  {
    // The bound context must be non-null, because its retryCount and bookId are read before the
    // type is known.
    byte type = paramWUPRequest.getType();
    BookRequestContext localBookRequestContext = (BookRequestContext)paramWUPRequest.getBindObject();
    // error code 2 is never retried; other failures retry until the per-type limit is reached
    boolean canRetry = false;
    if (errorCode != 2) {
      // Example: a type-6 request failing with code 1 is resent while retryCount is below 1, so
      // once. A type-35 request is never resent.
      if (localBookRequestContext.retryCount < getCmdPriority(type)) {
        canRetry = true;
      }
    }
    LogUtils.t("NovelEngine", "doWupTaskFailed type:" + type + ", errCode:" + errorCode + ", bookId:" + localBookRequestContext.bookId + ", canRetry:" + canRetry + ", reqRetry:" + localBookRequestContext.retryCount);
    if (canRetry)
    {
      localBookRequestContext.retryCount = (1 + localBookRequestContext.retryCount);
      // Resends the stored body as it is, so the user id is the one set when the request was last
      // sent or resent.
      WUPRequest localWUPRequest = buildWupRequest(type, localBookRequestContext.cmdReq);
      localBookRequestContext.startTime = System.currentTimeMillis();
      localWUPRequest.setBindObject(localBookRequestContext);
      WUPTaskProxy.send(localWUPRequest);
      LogUtils.t("NovelEngine", "doWupTaskFailed retry");
      return;
    }
    Message localMessage;
    switch (type)
    {
    default:
      return;
    case 4:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_OPT_BOOK");
      NovelEvent optBookFailed = new NovelEvent(false, 35);
      optBookFailed.requestContext = localBookRequestContext;
      dispatchEvent(optBookFailed);
      return;
    case 1:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_TOKEN");
      // A failed token request is turned into the 1002 message, which fails every parked context.
      this.tokenPending = 0;
      localMessage = Message.obtain();
      localMessage.what = 51;
      localMessage.arg1 = 1002;
      localMessage.arg2 = errorCode;
      this.handler.sendMessage(localMessage);
      new QualityReport(this.bookContext.reportTag, 6, ".+").setErrorState(type, errorCode, "WUP_REQUEST_TOKEN");
      return;
    case 16:
      // This branch is reached only when the general retry above did not apply, for instance for
      // code 2. Special-flag content then gets up to two extra sends.
      if ((hasSpecialFlags(Integer.valueOf(localBookRequestContext.flags))) && (localBookRequestContext.retryCount < 2))
      {
        localBookRequestContext.retryCount = (1 + localBookRequestContext.retryCount);
        WUPRequest localWUPRequest = buildWupRequest((byte)16, localBookRequestContext.cmdReq);
        localBookRequestContext.startTime = System.currentTimeMillis();
        localWUPRequest.setBindObject(localBookRequestContext);
        WUPTaskProxy.send(localWUPRequest);
        LogUtils.t("NovelEngine", "WUP_REQUEST_UPDATE_CONTENT retry " + localBookRequestContext.retryCount);
        return;
      }
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_UPDATE_CONTENT");
      if (hasSpecialFlags(Integer.valueOf(localBookRequestContext.flags)))
      {
        new NovelErrorReporter(localBookRequestContext.bookId).setErrorCode(Integer.valueOf(20)).setDetail("err=" + errorCode).report("fail");
        new QualityReport(this.bookContext.reportTag, 7, localBookRequestContext.bookId).setChapterFromBook(Integer.valueOf(localBookRequestContext.serialId), this.chapterManager).setErrorState(type, errorCode, "WUP_REQUEST_UPDATE_CONTENT").finish("0");
      }
      // Content failures go out twice, as type 3 with the request type and then as type 2, both
      // carrying the context.
      NovelEvent contentRequestFailed = new NovelEvent(false, 3);
      contentRequestFailed.flags = localBookRequestContext.flags;
      contentRequestFailed.chapterId = localBookRequestContext.serialId;
      contentRequestFailed.chapterSerial = localBookRequestContext.chapterSerial;
      contentRequestFailed.bookId = localBookRequestContext.bookId;
      contentRequestFailed.books = localBookRequestContext.books;
      contentRequestFailed.extraData = localBookRequestContext.extraData;
      contentRequestFailed.requestContext = localBookRequestContext;
      contentRequestFailed.errorCode = errorCode;
      contentRequestFailed.requestType = type;
      dispatchEvent(contentRequestFailed);
      NovelEvent contentFailed = new NovelEvent(false, 2);
      contentFailed.flags = localBookRequestContext.flags;
      contentFailed.chapterId = localBookRequestContext.serialId;
      contentFailed.chapterSerial = localBookRequestContext.chapterSerial;
      contentFailed.bookId = localBookRequestContext.bookId;
      contentFailed.books = localBookRequestContext.books;
      contentFailed.extraData = localBookRequestContext.extraData;
      contentFailed.requestContext = localBookRequestContext;
      contentFailed.errorCode = errorCode;
      dispatchEvent(contentFailed);
      return;
    // Config failures end here without any event.
    case 7:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_OPT_CONF");
      return;
    case 11:
    case 12:
      new QualityReport(this.bookContext.reportTag, 6, ".+").setErrorState(type, errorCode, type == 11 ? "WUP_REQUEST_OPT_UPDATE_SORT" : "WUP_REQUEST_OPT_UPDATE_SORT_WITH_SHELF");
      onUpdateSortFailed(type, localBookRequestContext.books);
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_OPT_UPDATE_SORT");
      NovelEvent sortFailed = new NovelEvent(false, 0);
      sortFailed.errorCode = errorCode;
      dispatchEvent(sortFailed);
      return;
    case 17:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_SYS_CONFIG");
      return;
    case 6:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_BOOK_CHAPTER_LIST");
      NovelEvent lastChapterFailed = new NovelEvent(false, 7);
      lastChapterFailed.bookId = localBookRequestContext.bookId;
      // forceRefresh is set on both chapter failure events so listeners can tell them apart from
      // local results.
      lastChapterFailed.forceRefresh = true;
      lastChapterFailed.errorCode = errorCode;
      dispatchEvent(lastChapterFailed);
      NovelEvent listFailed = new NovelEvent(false, 6);
      listFailed.bookId = localBookRequestContext.bookId;
      listFailed.forceRefresh = true;
      listFailed.errorCode = errorCode;
      dispatchEvent(listFailed);
      // Failure reports are sent only when the request asked for them through a positive
      // updateLevel. Listeners are notified either way.
      if (localBookRequestContext.updateLevel > 0)
      {
        new NovelErrorReporter(localBookRequestContext.bookId).setErrorCode(Integer.valueOf(17)).setDetail("err=" + errorCode).report("fail");
        new QualityReport(this.bookContext.reportTag, 7, localBookRequestContext.bookId).setErrorState(type, errorCode, "WUP_REQUEST_OPT_CHAPTER_LIST").finish("0");
      }
      return;
    case 14:
      dispatchEvent(new NovelEvent(false, 9));
      return;
    case 15:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_DIFF_CHAPTER_LIST");
      // As with the chapter list, reporting depends on updateLevel. The list request this diff
      // follows ends with a failed event 6.
      if (localBookRequestContext.updateLevel > 0)
      {
        new QualityReport(this.bookContext.reportTag, 7, localBookRequestContext.bookId).setErrorState(type, errorCode, "WUP_REQUEST_OPT_DIFF_CHAPTER_LIST").finish("0");
        new NovelErrorReporter(localBookRequestContext.bookId).setErrorCode(Integer.valueOf(23)).setDetail("err=" + errorCode).report("fail");
      }
      NovelEvent diffFailed = new NovelEvent(false, 6);
      diffFailed.bookId = localBookRequestContext.bookId;
      diffFailed.errorCode = errorCode;
      dispatchEvent(diffFailed);
      return;
    case 2:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_BOOKSHELF");
      new QualityReport(this.bookContext.reportTag, 6, ".+").setErrorState(type, errorCode, "WUP_REQUEST_BOOKSHELF");
      NovelEvent shelfFailed = new NovelEvent(false, 0);
      // The shelf failure carries the context's shelfSource so listeners know which shelf load
      // failed.
      shelfFailed.shelfSource = ((BookRequestContext)paramWUPRequest.getBindObject()).shelfSource;
      shelfFailed.errorCode = errorCode;
      dispatchEvent(shelfFailed);
      return;
    case 8:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_BOOK_BACKUP_SOURCE");
      NovelEvent backupSourceFailed = new NovelEvent(false, 8);
      backupSourceFailed.bookId = localBookRequestContext.bookId;
      backupSourceFailed.chapterId = localBookRequestContext.serialId;
      backupSourceFailed.backupOption = localBookRequestContext.userRequest;
      dispatchEvent(backupSourceFailed);
      return;
    case 21:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_TXWX_USER_DISCOUNT");
      NovelEvent discountFailed = new NovelEvent(false, 17);
      discountFailed.bookId = localBookRequestContext.bookId;
      discountFailed.errorCode = errorCode;
      dispatchEvent(discountFailed);
      return;
    case 20:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_NOVEL_PAY");
      NovelEvent payFailed = new NovelEvent(false, 16);
      payFailed.bookId = localBookRequestContext.bookId;
      payFailed.errorCode = errorCode;
      dispatchEvent(payFailed);
      return;
    case 22:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_WX_CHAPS_PAYED");
      NovelErrorReporter reporter = new NovelErrorReporter(localBookRequestContext.bookId).setErrorCode(Integer.valueOf(11));
      // Code 1, the generic failure, is reported without detail.
      if (errorCode != 1) {
        reporter.setDetail("err=" + errorCode);
      }
      reporter.report("fail");
      NovelEvent chapsPayedFailed = new NovelEvent(false, 19);
      chapsPayedFailed.bookId = localBookRequestContext.bookId;
      chapsPayedFailed.chapters = localBookRequestContext.chapters;
      chapsPayedFailed.errorCode = errorCode;
      dispatchEvent(chapsPayedFailed);
      return;
    case 23:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_USER_PAY_RECORD");
      dispatchEvent(new NovelEvent(false, 21));
      dispatchEvent(new NovelEvent(false, 22));
      return;
    case 18:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_NOVEL_INFO");
      NovelEvent novelInfoFailed = new NovelEvent(false, 11);
      novelInfoFailed.books = localBookRequestContext.books;
      novelInfoFailed.infoType = localBookRequestContext.infoType;
      novelInfoFailed.bookId = localBookRequestContext.bookId;
      novelInfoFailed.errorCode = errorCode;
      dispatchEvent(novelInfoFailed);
      NovelEvent bookDetailFailed = new NovelEvent(false, 12);
      bookDetailFailed.books = localBookRequestContext.books;
      bookDetailFailed.infoType = localBookRequestContext.infoType;
      bookDetailFailed.bookId = localBookRequestContext.bookId;
      bookDetailFailed.errorCode = errorCode;
      dispatchEvent(bookDetailFailed);
      return;
    case 25:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_MIDAS_CONFIG");
      StatReporter.getInstance().report(58);
      localMessage = Message.obtain();
      localMessage.arg1 = 1;
      localMessage.arg2 = localBookRequestContext.callbackId;
      localMessage.what = 73;
      // Midas failures reuse message 73 with a null config, an empty tag and arg1 1.
      localMessage.obj = new Object[] { null, "" };
      this.handler.sendMessage(localMessage);
      return;
    case 24:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_WENXUE_ACCOUNT_INFO");
      dispatchEvent(new NovelEvent(false, 24));
      dispatchEvent(new NovelEvent(false, 25));
      return;
    case 27:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_QUAN_INFO");
      NovelEvent quanInfoFailed = new NovelEvent(false, 27);
      quanInfoFailed.bookId = localBookRequestContext.bookId;
      dispatchEvent(quanInfoFailed);
      return;
    case 28:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_QUAN_POST_INFO");
      NovelEvent quanPostFailed = new NovelEvent(false, 28);
      quanPostFailed.bookId = localBookRequestContext.bookId;
      quanPostFailed.postKey = localBookRequestContext.postKey;
      dispatchEvent(quanPostFailed);
      return;
    case 30:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_AD_POLICY");
      // The report key is a pattern matching this book's id followed by a dash and a number.
      new QualityReport(this.bookContext.reportTag, 8, localBookRequestContext.bookId + "\\-\\d+", false).setErrorState(30, errorCode, "WUP_REQUEST_AD_POLICY").finish("0");
      NovelEvent adPolicyFailed = new NovelEvent(false, 31);
      adPolicyFailed.bookId = localBookRequestContext.bookId;
      adPolicyFailed.errorCode = errorCode;
      dispatchEvent(adPolicyFailed);
      return;
    case 31:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_AD_INFO");
      new QualityReport(this.bookContext.reportTag, 8, localBookRequestContext.bookId + "-" + localBookRequestContext.start).setErrorState(31, errorCode, "WUP_REQUEST_AD_INFO").finish("0");
      NovelEvent adInfoFailed = new NovelEvent(false, 33);
      adInfoFailed.bookId = localBookRequestContext.bookId;
      adInfoFailed.errorCode = errorCode;
      dispatchEvent(adInfoFailed);
      return;
    // Both sign types share failure event 39. Sign info then sends 38 and the sign action 40.
    case 33:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_GET_SIGN_INFO");
      dispatchEvent(new NovelEvent(false, 39));
      dispatchEvent(new NovelEvent(false, 38));
      return;
    case 34:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_USERCENTER_DO_SIGN");
      dispatchEvent(new NovelEvent(false, 39));
      dispatchEvent(new NovelEvent(false, 40));
      return;
    case 36:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_EPUP_URL_N_KEY");
      NovelEvent epubUrlFailed = new NovelEvent(false, 44);
      epubUrlFailed.extraData = localBookRequestContext.resourceKey;
      epubUrlFailed.bookId = localBookRequestContext.bookId;
      epubUrlFailed.errorCode = errorCode;
      dispatchEvent(epubUrlFailed);
      return;
    case 40:
      localMessage = Message.obtain();
      localMessage.arg1 = 0;
      localMessage.arg2 = errorCode;
      localMessage.what = 91;
      localMessage.obj = new Object[] { localBookRequestContext.callbackId, null };
      this.handler.sendMessage(localMessage);
      return;
    case 41:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_OFFLINE_INFO");
      NovelEvent offlineInfoFailed = new NovelEvent(false, 50);
      offlineInfoFailed.extraData = localBookRequestContext.resourceKey;
      offlineInfoFailed.bookId = localBookRequestContext.bookId;
      offlineInfoFailed.errorCode = errorCode;
      dispatchEvent(offlineInfoFailed);
      return;
    case 37:
      NovelEvent opResourceFailed = new NovelEvent(false, 45);
      opResourceFailed.bookId = localBookRequestContext.bookId;
      opResourceFailed.errorCode = errorCode;
      opResourceFailed.data = new IPResourceInfoOfBook[0];
      dispatchEvent(opResourceFailed);
      return;
    case 38:
      NovelEvent epubPayedFailed = new NovelEvent(false, 46);
      epubPayedFailed.bookId = localBookRequestContext.bookId;
      epubPayedFailed.extraData = localBookRequestContext.extraData;
      dispatchEvent(epubPayedFailed);
      return;
    // Type 39 leaves the switch and sends event 47 with success false. Types not listed return in
    // the default case without any event.
    case 39:
    }
    dispatchEvent(new NovelEvent(false, 47));
  }

  public void requestUserToken(BookRequestContext paramBookRequestContext, int paramInt)
  {
    // Only posts message 81, so the fetch itself runs later on the handler thread. No context is
    // added to pendingRequests while this call returns.
    LogUtils.t("NovelEngine", "requestUserTokenWrapper type:" + paramInt);
    Message localMessage = Message.obtain();
    localMessage.what = 81;
    localMessage.obj = paramBookRequestContext;
    localMessage.arg1 = paramInt;
    this.handler.sendMessage(localMessage);
  }

  /**
   * This resends one parked request once the token request has finished. On success, a context
   * without cmdReq is not sent at all. On failure, contexts of type 1 are dropped without any
   * event.
   */
  void notifyPendingTaskToken(BookRequestContext paramBookRequestContext, boolean paramBoolean, Message paramMessage)
  {
    // On success a context without cmdReq is not sent at all. On failure, contexts of type 1 are
    // dropped without any event.
    LogUtils.t("NovelEngine", "notifyPendingTaskTokenSucc:" + this.pendingRequests.size() + "|succ:" + paramBoolean);
    if (paramBoolean)
    {
      LogUtils.t("NovelEngine", "pending.reqFromType:" + paramBookRequestContext.reqFromType + ",pending.lastReq:" + (paramBookRequestContext.cmdReq != null ? paramBookRequestContext.cmdReq.toString() : "is fuck null"));
      // Every parked context gets the token current at resend time, not the one it was built with.
      UserID localUserID = new UserID(token);
      if (paramBookRequestContext.cmdReq != null)
      {
        // resend the pending request with the new token
        paramBookRequestContext.cmdReq.userId = localUserID;
        // reqFromType is the WUP type the request would have been sent under, so the reply reaches
        // the same handler as a direct send.
        WUPRequest localWUPRequest = buildWupRequest((byte)paramBookRequestContext.reqFromType, paramBookRequestContext.cmdReq);
        paramBookRequestContext.startTime = System.currentTimeMillis();
        paramBookRequestContext.token = token;
        localWUPRequest.setBindObject(paramBookRequestContext);
        WUPTaskProxy.send(localWUPRequest);
      }
      LogUtils.t("NovelEngine", "WUPTaskProxy send:" + paramBookRequestContext.reqFromType);
    }
    else if (paramBookRequestContext.reqFromType != 1)
    {
      // Failure code 3 is not 2, so onWupTaskFailed may first resend the stored body within the
      // type's limit before it sends failure events.
      WUPRequest localWUPRequest = buildWupRequest((byte)paramBookRequestContext.reqFromType, paramBookRequestContext.cmdReq);
      localWUPRequest.setBindObject(paramBookRequestContext);
      paramBookRequestContext.traces.add(DebugFormat.callerStack(1));
      onWupTaskFailed(localWUPRequest, 3);
    }
  }

  // Calls each listener in turn with the same event object. The list is copied to an array first,
  // so a listener that adds or removes listeners during the call does not disturb the loop.
  public void dispatchEvent(NovelEvent event)
  {
    LogUtils.t("NovelEngine", "notifyNovelDataListener:" + event.type + ", inside:" + event.inside);
    if ((this.listeners != null) && (this.listeners.size() > 0))
    {
      AdCallback[] snapshot = this.listeners.toArray(new AdCallback[this.listeners.size()]);
      int count = snapshot.length;
      for (int i = 0; i < count; i++)
      {
        AdCallback listener = snapshot[i];
        if (listener != null)
        {
          LogUtils.t("NovelEngine", "listener:" + listener.toString());
          listener.onNovelEvent(event);
        }
      }
    }
  }

  public void addListener(AdCallback paramAdCallback)
  {
    // Uses contains, so a listener equal to one already present is not added twice.
    if ((this.listeners != null) && (paramAdCallback != null) && (!this.listeners.contains(paramAdCallback))) {
      this.listeners.add(paramAdCallback);
    }
  }

  // Only the stored copy of the token is cleared here. The static token keeps its value until the
  // fetch of type 1000 ends.
  public void refreshUserToken(boolean paramBoolean)
  {
    this.bookContext.settings.setToken("");
    requestUserToken(null, 1000);
  }

  // Hands every parked context to notifyPendingTaskToken and removes it after. Because
  // requestUserToken only posts a message, nothing is added to pendingRequests during this loop.
  // paramMessage is passed through unchanged.
  void onTokenResult(boolean paramBoolean, Message paramMessage)
  {
    LogUtils.t("NovelEngine", "notifyPendingTasksTokenSucc:" + this.pendingRequests.size() + "|succ:" + paramBoolean);
    Iterator localIterator = this.pendingRequests.iterator();
    while (localIterator.hasNext())
    {
      BookRequestContext localBookRequestContext = (BookRequestContext)localIterator.next();
      if (localBookRequestContext == null) {
        continue;
      }
      LogUtils.t("NovelEngine", "pending type:" + localBookRequestContext.reqFromType);
      // Cleared so a context that needs another token fetch later is not refused by the
      // waitingToken check in requestUserToken2.
      localBookRequestContext.waitingToken = false;
      notifyPendingTaskToken(localBookRequestContext, paramBoolean, paramMessage);
      localIterator.remove();
    }
  }

  public Map<Integer, Integer> requestStates = new HashMap<>();
  
  // Sends events 48, 7 and 6 for a chapter list and returns true. It returns false for a null
  // context, a failed message or an empty list from the manager, and message 56 then sends the
  // failure events. The events carry the manager's current list. bindObj.chapters only goes into
  // the quality report.
  boolean handleNewChapters(Message message)
  {
    boolean success;
    if (message.arg1 == 1) {
      success = true;
    } else {
      success = false;
    }
    boolean fromNetwork;
    if (message.arg2 == 1) {
      fromNetwork = true;
    } else {
      fromNetwork = false;
    }
    BookRequestContext bindObj = (BookRequestContext) message.obj;
    LogUtils.t("NovelEngine", "handleNewChapters succ=" + success + " bindObj=" + bindObj + ",dataFromNetwork:" + fromNetwork);
    boolean result;
    if (bindObj == null) {
      result = false;
    } else {
      boolean isLocalData = bindObj.isLocalData;
      String bookId = bindObj.bookId;
      if (!success) {
        result = false;
      } else {
        int curSerial = bindObj.curSerialId;
        // Finds the chapter at the saved serial before the list is replaced, so the reader's
        // position can be followed by chapter id.
        ChapterInfo curChapter = ChapterInfo.findBySerialId(curSerial,
            chapterManager.getChapterList(bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false));
        int curChapterId = curChapter != null ? curChapter.chapterId : 0;
        ArrayList<ChapterInfo> newChapters = bindObj.chapters;
        new QualityReport(bookContext.reportTag, 7, bookId).getSink()
            .report(13, new Object[] { Boolean.valueOf(isLocalData), DebugFormat.describeChapter(curChapter),
                Boolean.valueOf(fromNetwork), DebugFormat.describeChapterList(newChapters) });
        NovelEvent chaptersEvent = new NovelEvent(success, 48);
        chaptersEvent.fromNetwork = fromNetwork;
        chaptersEvent.bookId = bindObj.bookId;
        chaptersEvent.bindObj = bindObj;
        chaptersEvent.fromNetwork = fromNetwork;
        dispatchEvent(chaptersEvent);
        ArrayList<ChapterInfo> list = chapterManager.getChapterList(bookId, Boolean.valueOf(true),
            Boolean.valueOf(false), false, false);
        int size = list.size();
        LogUtils.t("NovelEngine", "handleNewChapters size=" + size);
        if (size <= 0) {
          result = false;
        } else {
          // Stays -1 when the current chapter still sits at the same serial, or when there is no
          // current chapter.
          int newSerial = -1;
          if (curChapterId > 0) {
            boolean found = false;
            // The serial is 1-based, so position curSerial - 1 is checked first.
            if (curSerial > 0 && curSerial <= size && list.get(curSerial - 1).chapterId == curChapterId) {
              found = true;
            }
            if (!found) {
              // search from the end of the list that is nearer to the current serial
              boolean fromEnd;
              // Searches from the nearer end. Example: with 9 chapters, size / 2 is 4, so serial 5
              // is searched from the end.
              if (curSerial > size / 2) {
                fromEnd = true;
              } else {
                fromEnd = false;
              }
              for (int index = fromEnd ? size - 1 : 0; fromEnd ? index >= 0 : index < size; index = (fromEnd ? -1 : 1) + index) {
                ChapterInfo chapter = list.get(index);
                if (chapter.chapterId == curChapterId) {
                  newSerial = chapter.serialId;
                  found = true;
                  break;
                }
              }
            }
            if (!found) {
              // fall back to the nearest earlier serial that is still in the list
              for (int serial = curSerial - 1; serial > 0; serial--) {
                if (serial <= size) {
                  newSerial = serial;
                  break;
                }
              }
            }
          }
          NovelEvent lastChapterEvent = new NovelEvent(success, 7);
          lastChapterEvent.fromNetwork = fromNetwork;
          lastChapterEvent.bookId = bookId;
          ChapterInfo lastChapter = list.get(size - 1);
          lastChapterEvent.lastChapterId = lastChapter.chapterId;
          lastChapterEvent.lastContentId = lastChapter.contentId;
          lastChapterEvent.lastSerialId = lastChapter.serialId;
          lastChapterEvent.chapterCount = size;
          dispatchEvent(lastChapterEvent);
          NovelEvent listEvent = new NovelEvent(success, 6);
          listEvent.fromNetwork = fromNetwork;
          listEvent.bookId = bookId;
          listEvent.chapterCount = size;
          listEvent.curSerialId = newSerial;
          listEvent.chapters = new ArrayList<>();
          listEvent.chapters.addAll(list);
          if (flags.containsKey(bookId)) {
            listEvent.flagged = true;
            flags.remove(bookId);
          }
          dispatchEvent(listEvent);
          Stack stack = bindObj.serialStack;
          LogUtils.t("NovelEngine", "handleNewChapters:" + stack);
          if (stack != null && stack.size() > 0) {
            // Remaining serials are fetched with flag 110. That flag is neither special nor one of
            // 101, 102 and 112, so message 62 does not chain further batches from this call.
            requestOptContent(bookId, bindObj.cpId, false, ((Integer) stack.peek()).intValue(), stack, 0, "", 110, 0, "", "", false,
                null, false);
          }
          result = true;
        }
      }
    }
    return result;
  }
  
  public boolean requestOptChaptersData(NovelBookInfo bookInfo, int reqCount,
      ArrayList<ChapterInfo> chapters, ChapterCallback callback)
  {
    // Posts the local list at once as message 56 with arg2 0 (not from the network) and then asks
    // for an incremental update. Without a usable local list it asks for a full one. Returns true
    // only when a request was actually sent, so a request parked for a token gives false. chapters
    // must be non-null.
    boolean requested = true;
    boolean result = false;
    LogUtils.t("NovelEngine", "requestOptChaptersData:" + bookInfo.bookId + "," + reqCount + "," + chapters.size() + "," + callback);
    ArrayList<ChapterInfo> localChapters;
    if (chapters.size() == 0) {
      localChapters = chapterManager.getChapterList(bookInfo.bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false);
    } else {
      localChapters = chapters;
    }
    // A local list shorter than the cached chapter count is dropped so that a full update runs.
    // Example: a cache expecting 120 chapters with 100 local ones.
    if (localChapters != null && !localChapters.isEmpty() && reqCount > 0) {
      BookCacheInfo cacheInfo = bookContext.getCacheManager().findCacheInfo(bookInfo.bookId);
      if (cacheInfo != null) {
        // bookType 0 uses chapterCount, and any other type uses serialChapterCount.
        int expectedCount = cacheInfo.bookType == 0 ? cacheInfo.chapterCount : cacheInfo.serialChapterCount;
        if (localChapters.size() < expectedCount) {
          localChapters = null;
        }
      }
    }
    if (localChapters != null && localChapters.size() > 0) {
      BookRequestContext bindObj = new BookRequestContext();
      bindObj.chapters = localChapters;
      bindObj.isLocalData = true;
      bindObj.bookId = bookInfo.bookId;
      bindObj.curSerialId = bookInfo.getReadSerialId();
      Message message = Message.obtain();
      message.arg1 = 1;
      message.arg2 = 0;
      message.what = 56;
      message.obj = bindObj;
      handler.sendMessage(message);
      if (requestOptChapter(bookInfo, localChapters, false, 0, reqCount, callback) != null) {
        result = true;
      }
    } else {
      // requested is always true, so the result is whether a request object came back.
      result = requestOptChapter(bookInfo, null, true, 0, reqCount, callback) == null ? false : requested;
    }
    return result;
  }
  
  // Returns false only for returnId 0 with flag 105, 106 or 111 when the manager marks the book's
  // content as ready. Example: flag 106 with a true ready flag stops the batch chain in message
  // 62.
  boolean canRequestAgain(String bookId, int type, int getConType)
  {
    Hashtable<String, Boolean> requestingBooks;
    boolean result;
    if (type == 0 && hasStateFlags(Integer.valueOf(getConType), 3) && (requestingBooks = chapterManager.getContentReadyFlags()).containsKey(bookId)
        && requestingBooks.get(bookId).booleanValue()) {
      result = false;
    } else {
      result = true;
    }
    LogUtils.t("NovelEngine",
        "checkCanReqAgain bookId:" + bookId + ", type:" + type + ", getConType:" + getConType + ", result:" + result);
    return result;
  }
  
  // The engine supplies no binder object.
  public IBinder asBinder()
  {
    return null;
  }
  
  // Takes the account id of the current user, or "" when no one is logged in, and sends command 24
  // under WUP type 24. Replies become events 24 and 25.
  public WUPRequest requestWenxueAccountInfo()
  {
    NovelCmdReq cmdReq = newCmdRequest();
    AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();
    String account = info != null ? info.getQQorWxId() : "";
    GetWenxueAccountReq accountReq = new GetWenxueAccountReq();
    accountReq.account = account;
    cmdReq.cmdId = 24;
    cmdReq.data = accountReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 24;
    bindObj.cmdReq = cmdReq;
    bindObj.token = NovelEngine.token;
    String token = NovelEngine.token;
    LogUtils.t("NovelEngine", "requestWenxueAccountInfo hasToken:" + (token != null && token.length() > 0));
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 24);
      request = null;
    } else {
      cmdReq.userId = new UserID(token);
      request = buildWupRequest((byte) 24, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
    }
    return request;
  }
  
  // signFrom is kept as callbackId and comes back as data[0] of message 91, then as arg2 of event
  // 49. Sent as command 36 under WUP type 40, and stat 51 counts only requests actually sent.
  public WUPRequest requestOfferAppSign2(int signFrom)
  {
    LogUtils.t("NovelEngine", "requestOfferAppSign()");
    GetOfferAppSignReq signReq = new GetOfferAppSignReq("<OFFER_APP_ID>");
    NovelCmdReq cmdReq = newCmdRequest();
    cmdReq.userId = new UserID(token);
    cmdReq.cmdId = 36;
    cmdReq.data = signReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 36;
    bindObj.token = token;
    bindObj.cmdReq = cmdReq;
    bindObj.callbackId = signFrom;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 40);
      request = null;
    } else {
      request = buildWupRequest((byte) 40, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
      StatReporter.getInstance().report(51);
    }
    return request;
  }
  
  // A context already waiting gets nothing. Otherwise the context, or a fresh one, is marked as
  // the token request's bind object and parked. A new fetch starts unless one is pending, although
  // a type-1 context with retries forces one. Login state picks the terminal info: not logged in
  // sends type 0, and the two account-type branches send 2 with skey or 3 with the access token.
  // Returns the fetch, or null when none started.
  WUPRequest requestUserToken2(BookRequestContext bindObj, int type)
  {
    WUPRequest request;
    if (bindObj != null && bindObj.waitingToken) {
      request = null;
    } else {
      LogUtils.t("NovelEngine", "requestUserToken:" + type + "-----mTokenState:" + tokenPending);
      String guid = GuidManager.getInstance().getGuid();
      BookRequestContext tokenObj;
      if (bindObj != null) {
        tokenObj = bindObj;
      } else {
        tokenObj = new BookRequestContext();
        tokenObj.token = token;
      }
      tokenObj.startTime = System.currentTimeMillis();
      // The parked context itself becomes the token request's bind object. onGetTokenCompleted
      // reads loginName and guid from it, and handleResultCode reads its reqFromType, so these
      // fields are set here.
      tokenObj.cmdId = 8;
      tokenObj.reqFromType = type;
      tokenObj.guid = guid;
      AccountManager accountManager = AccountManager.getInstance();
      tokenObj.accountType = accountManager.getAccountType();
      tokenObj.loginName = accountManager.getCurrentUserId();
      LogUtils.t("NovelEngine",
          new StringBuilder().append("bindObj is:").append(bindObj != null ? "not null" : "null").toString());
      if (bindObj != null) {
        // Set before parking so a second call for the same context is refused until onTokenResult
        // clears it.
        tokenObj.waitingToken = true;
        pendingRequests.add(tokenObj);
      }
      // a token request is already running
      if (1 == tokenPending && (type != 1 || bindObj.retryCount == 0)) {
        request = null;
      } else {
        tokenPending = 1;
        NovelCmdReq cmdReq = newCmdRequest();
        String accessToken = "";
        String qbId = "";
        String account = "";
        String unionId = "";
        String skey = "";
        AccountInfo info = accountManager.getCurrentUserInfo();
        if (info != null) {
          accessToken = info.getQQorWxToken();
          account = info.getQQorWxId();
          qbId = info.qbId;
          unionId = info.unionid;
          if (accountManager.isQQAccount()) {
            skey = info.skey;
          }
        }
        TerminalInfo terminalInfo = null;
        // When none of the three branches applies, terminalInfo stays null.
        if (!accountManager.isUserLoggedIn()) {
          terminalInfo = new TerminalInfo(guid, "", 0, 700, DeviceUtils.getDeviceInfo(), "", "", unionId, -1);
        } else if (accountManager.isQQAccount()) {
          terminalInfo = new TerminalInfo(guid, account, 2, 700, DeviceUtils.getDeviceInfo(), qbId, skey, unionId, 1);
        } else if (accountManager.isWXAccount()) {
          terminalInfo = new TerminalInfo(guid, account, 3, 700, DeviceUtils.getDeviceInfo(), qbId, accessToken, unionId, -1);
        }
        TerminalGetTokenReq tokenReq = new TerminalGetTokenReq(terminalInfo);
        cmdReq.cmdId = 8;
        cmdReq.data = tokenReq.toByteArray();
        // The token request carries an empty user id.
        cmdReq.userId = new UserID();
        // Only a context made here keeps the token command. A parked context keeps its own cmdReq
        // so it can be resent after the token arrives.
        if (bindObj == null) {
          tokenObj.cmdReq = cmdReq;
        }
        LogUtils.t("NovelEngine",
            "requestUserToken strSid = [***]strGuid = [" + guid + "]strAccount = [" + account + "]type:["
            + type);
        request = buildWupRequest((byte) 1, cmdReq);
        request.setBindObject(tokenObj);
        WUPTaskProxy.send(request);
      }
    }
    return request;
  }
  
  // Sends command 31 under WUP type 30, the opposite pairing of requestBookAdInfo, so
  // onNovelAdPolicyCompleted reads the reply.
  public WUPRequest requestBookAdPolicyInfo(String bookId)
  {
    LogUtils.t("NovelEngine", "requestBookAdPolicyInfo bookId:" + bookId);
    String token = NovelEngine.token;
    getContentBannerPolicyReq policyReq = new getContentBannerPolicyReq();
    policyReq.bookId = bookId;
    NovelCmdReq cmdReq = newCmdReq(0);
    cmdReq.userId = new UserID(token);
    cmdReq.cmdId = 31;
    cmdReq.data = policyReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.bookId = bookId;
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 31;
    bindObj.token = NovelEngine.token;
    bindObj.cmdReq = cmdReq;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 30);
      request = null;
    } else {
      request = buildWupRequest((byte) 30, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
    }
    return request;
  }
  
  // extraType is kept as resourceKey and returned as extraData on event 44 or its failure. Sent as
  // command 38 under WUP type 36.
  public WUPRequest requestEpubUrlnKeyInfo(String bookId, int extraType)
  {
    LogUtils.t("NovelEngine", "requestEpubUrlnKeyInfo bookId:" + bookId + "," + extraType);
    getEpubBookInfoReq epubReq = new getEpubBookInfoReq();
    epubReq.bookId = bookId;
    NovelCmdReq cmdReq = newCmdReq(0);
    cmdReq.userId = new UserID(token);
    cmdReq.cmdId = 38;
    cmdReq.data = epubReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.bookId = bookId;
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 38;
    bindObj.token = token;
    bindObj.cmdReq = cmdReq;
    bindObj.resourceKey = extraType;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 36);
      request = null;
    } else {
      request = buildWupRequest((byte) 36, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
    }
    return request;
  }
  
  // The body carries this engine's cpId, while the caller's userCpId goes into the command and the
  // context. payFrom comes back as extraData on event 46. Sent as command 39 under WUP type 38.
  public WUPRequest requestEpubBookPayedInfos(String bookId, int userCpId, int payFrom)
  {
    LogUtils.t("NovelEngine", "requestEpubBookPayedInfos bookId:" + bookId + "|userCpId:" + userCpId);
    NovelCmdReq cmdReq = newCmdReq(userCpId);
    getCpBookPayInfoReq payInfoReq = new getCpBookPayInfoReq();
    payInfoReq.bookId = bookId;
    payInfoReq.cpId = cpId;
    cmdReq.cmdId = 39;
    cmdReq.data = payInfoReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 39;
    bindObj.bookId = bookId;
    bindObj.cpId = userCpId;
    bindObj.cmdReq = cmdReq;
    bindObj.extraData = payFrom;
    bindObj.token = NovelEngine.token;
    String token = NovelEngine.token;
    LogUtils.t("NovelEngine", "requestEpubBookPayedInfos hasToken:" + (token != null && token.length() > 0));
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 38);
      request = null;
    } else {
      cmdReq.userId = new UserID(token);
      request = buildWupRequest((byte) 38, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
    }
    return request;
  }
  
  void onNoticeInfoCompleted(WUPRequestBase request, WUPResponseBase response)
  {
    // A reply that parses becomes message 89 and event 47. A parse failure carries the server
    // status, and a bad return code or missing reply is a generic failure.
    Integer returnCode = response.getReturnCode();
    LogUtils.t("NovelEngine", "onNoticeInfoCompleted result:" + returnCode);
    if (returnCode != null && returnCode.intValue() == 0) {
      NovelCmdRsp cmdRsp = (NovelCmdRsp) response.get("stRsp");
      if (cmdRsp == null) {
        LogUtils.t("NovelEngine", "onNoticeInfoCompleted novelCmd==null");
        notifyRequestDone(request);
      } else {
        getNoticeInfoRsp noticeRsp = (getNoticeInfoRsp) JceParser.parse(getNoticeInfoRsp.class, cmdRsp.data);
        if (noticeRsp == null) {
          LogUtils.t("NovelEngine", "onNoticeInfoCompleted rsp=null");
          notifyRequestCompleted(request, cmdRsp.status.code);
        } else {
          Message message = Message.obtain();
          message.what = 89;
          message.arg1 = 1;
          message.obj = noticeRsp;
          handler.sendMessage(message);
        }
      }
    } else {
      notifyRequestDone(request);
    }
  }
  
  public void onReportReadActionCompleted(WUPResponseBase response)
  {
    // Only command 35 replies post message 84, and the handler sends event 42 with success false
    // no matter what the reply contains.
    Object rspObj = response.get("stRsp");
    if (rspObj instanceof NovelCmdRsp) {
      NovelCmdRsp cmdRsp = (NovelCmdRsp) rspObj;
      if (cmdRsp.cmd == 35) {
        reportUserReadActionRsp readActionRsp = (reportUserReadActionRsp) JceParser.parse(reportUserReadActionRsp.class, cmdRsp.data);
        Message message = Message.obtain();
        message.what = 84;
        message.obj = readActionRsp;
        handler.sendMessage(message);
      }
    }
  }
  
  public void removeObserver(AdCallback callback)
  {
    // Removes the first entry that is the same object. contains uses equals, so an equal but
    // different object passes the check without being removed.
    if (listeners != null && callback != null && listeners.contains(callback)) {
      Iterator<AdCallback> iterator = listeners.iterator();
      AdCallback current;
      do {
        if (iterator == null || !iterator.hasNext()) {
          return;
        }
        current = iterator.next();
      } while (current == null || current != callback);
      iterator.remove();
    }
  }
  
  // opType 4 fetches the server's configuration. When the local one needs uploading, opType 3
  // sends it instead. Font level is sent minus 4, and the handler adds 4 back. Example: level 6 is
  // sent as 2, and a returned 2 is restored as 6. Sent as command 1 under WUP type 7.
  public WUPRequest requestOptUserConf()
  {
    LogUtils.t("NovelEngine", "requestOptUserConf start");
    String token = NovelEngine.token;
    NovelCmdReq cmdReq = newCmdRequest();
    optConfReq confReq = new optConfReq();
    confReq.opType = 4;
    SerialConfig config = bookContext.settings;
    if (config.needUploadConfig()) {
      LogUtils.t("NovelEngine", "upload userconfig to server");
      confReq.userConfig = new UserConfig();
      confReq.userConfig.version = "" + config.getConfigVersion();
      confReq.userConfig.readMode = config.getReadMode();
      confReq.userConfig.backgroundStyle = config.getTheme();
      confReq.userConfig.fontSize = config.getFontLevel() - 4;
      confReq.userConfig.pageTurnMode = config.getPageMode();
      confReq.userConfig.lineSpacing = config.getLineSpacing();
      confReq.opType = 3;
    }
    cmdReq.userId = new UserID(token);
    cmdReq.cmdId = 1;
    cmdReq.data = confReq.toByteArray();
    LogUtils.t("NovelEngine", "requestOPTUserConf hasToken = " + (token != null && token.length() > 0));
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 1;
    bindObj.token = NovelEngine.token;
    bindObj.cmdReq = cmdReq;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 7);
      request = null;
    } else {
      request = buildWupRequest((byte) 7, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
    }
    return request;
  }
  
  // Builds the command directly with the app's clientInfo instead of newCmdRequest, so appType and
  // cpId keep their defaults. Sent as command 41 under WUP type 41, with extraType coming back on
  // event 50.
  public WUPRequest requestOfflineUrlnKeyInfo(String bookId, int extraType)
  {
    LogUtils.t("NovelEngine", "requestOfflineUrlnKeyInfo bookId:" + bookId + "," + extraType);
    getDownloadInfoReq downloadReq = new getDownloadInfoReq();
    downloadReq.bookId = bookId;
    NovelCmdReq cmdReq = new NovelCmdReq();
    cmdReq.clientInfo = bookContext.appConfig.clientInfo;
    cmdReq.userId = new UserID(token);
    cmdReq.cmdId = 41;
    cmdReq.data = downloadReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.bookId = bookId;
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 41;
    bindObj.token = token;
    bindObj.cmdReq = cmdReq;
    bindObj.resourceKey = extraType;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 41);
      request = null;
    } else {
      request = buildWupRequest((byte) 41, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
    }
    return request;
  }
  
  // Local book ids are skipped and return null. Others send command 3 under WUP type 18, and
  // infoFrom is kept as infoType, where 312 turns on error reports.
  public WUPRequest requestNovelInfo(String bookId, int userCpId, int infoFrom)
  {
    WUPRequest request = null;
    LogUtils.t("NovelEngine", "requestNovelInfo start bookid=" + bookId);
    if (!NovelBookInfo.isLocalBookId(bookId)) {
      NovelCmdReq cmdReq = newCmdReq(userCpId);
      GetInfoDataReq infoReq = new GetInfoDataReq();
      ArrayList<String> bookIds = new ArrayList<>();
      bookIds.add(bookId);
      infoReq.bookIds = bookIds;
      cmdReq.cmdId = 3;
      cmdReq.data = infoReq.toByteArray();
      BookRequestContext bindObj = new BookRequestContext();
      bindObj.startTime = System.currentTimeMillis();
      bindObj.cmdId = 3;
      bindObj.cpId = userCpId;
      bindObj.bookId = bookId;
      bindObj.infoType = infoFrom;
      bindObj.token = NovelEngine.token;
      bindObj.cmdReq = cmdReq;
      String token = NovelEngine.token;
      if (isTokenEmpty()) {
        requestUserToken(bindObj, 18);
      } else {
        cmdReq.userId = new UserID(token);
        request = buildWupRequest((byte) 18, cmdReq);
        request.setBindObject(bindObj);
        WUPTaskProxy.send(request);
      }
    }
    return request;
  }
  
  // Sends command 37 under WUP type 37 and returns nothing. The result arrives as event 45 from
  // handleBookOpResources or as failure event 45 with an empty array.
  public void requestBookOpResource(String bookId)
  {
    LogUtils.t("NovelEngine", "requestBookOpResource bookId:" + bookId);
    String token = NovelEngine.token;
    getBookOpResourceReq resourceReq = new getBookOpResourceReq();
    resourceReq.bookId = bookId;
    NovelCmdReq cmdReq = newCmdReq(0);
    cmdReq.userId = new UserID(token);
    cmdReq.cmdId = 37;
    cmdReq.data = resourceReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.bookId = bookId;
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 37;
    bindObj.token = token;
    bindObj.cmdReq = cmdReq;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 37);
    } else {
      WUPRequest request = buildWupRequest((byte) 37, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
    }
  }
  
  // The stored config flag is sent as version. The configFlag in the reply replaces it when
  // message 53 is handled.
  public WUPRequest requestNovelSysConfig()
  {
    LogUtils.t("NovelEngine", "requestNovelSysConfig");
    String token = NovelEngine.token;
    GetNovelSysConfigReq sysConfigReq = new GetNovelSysConfigReq();
    sysConfigReq.version = bookContext.settings.getSysConfigMd5();
    NovelCmdReq cmdReq = newCmdRequest();
    cmdReq.userId = new UserID(token);
    cmdReq.cmdId = 19;
    cmdReq.data = sysConfigReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.cmdId = 19;
    bindObj.token = NovelEngine.token;
    bindObj.cmdReq = cmdReq;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 17);
      request = null;
    } else {
      request = buildWupRequest((byte) 17, cmdReq);
      request.setBindObject(bindObj);
      WUPTaskProxy.send(request);
    }
    return request;
  }
  
  // Reloads the shared static token from settings, which replaces it for every instance.
  public void loadToken()
  {
    token = bookContext.settings.getToken();
  }


    // Sends command 40 under WUP type 39. Replies become event 47, and a final failure also sends
    // event 47 with success false.
    public void requestNoticeInfo() {
        LogUtils.t("NovelEngine", "requestNoticeInfo");
        String token = NovelEngine.token;
        NovelCmdReq req = newCmdReq(0);
        req.userId = new UserID(token);
        req.cmdId = 40;
        req.data = new getNoticeInfoReq().toByteArray();
        BookRequestContext context = new BookRequestContext();
        context.startTime = System.currentTimeMillis();
        context.cmdId = 40;
        context.token = token;
        context.cmdReq = req;
        if (isTokenEmpty()) {
            requestUserToken(context, 39);
        } else {
            WUPRequest request = buildWupRequest((byte) 39, req);
            request.setBindObject(context);
            WUPTaskProxy.send(request);
        }
    }

    // The sort was not stored on the server; the books keep their local order until the next sync.
    private void onUpdateSortFailed(byte type, ArrayList<NovelBookInfo> books) {
        // Only logs the failed sort type and book count.
        LogUtils.t("NovelEngine", "onUpdateSortFailed type:" + type + ", books:" + (books == null ? -1 : books.size()));
    }

    /**
     * A sent request cannot be called back, so cancelling drops the book's requests that still wait
     * for a token: all of them for type 0, otherwise those of that WUP type.
     */
    private void cancelPendingRequests(String bookId, int type) {
        // Only requests still parked for a token can be dropped here. Requests already sent go on,
        // and their replies still produce events.
        Iterator<BookRequestContext> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            BookRequestContext context = iterator.next();
            if (context != null && StringUtils.isStringEqual(context.bookId, bookId)
                    && (type == 0 || context.reqFromType == type)) {
                iterator.remove();
            }
        }
    }

    // Only the book id is matched, and every parked type is dropped. cpId is not used.
    public void cancelRequest(String bookId, int cpId) {
        cancelPendingRequests(bookId, 0);
    }

    // Drops the book's parked content requests (type 16). serialId and cpId are not used.
    public void cancelBookContent(String bookId, int serialId, int cpId) {
        cancelPendingRequests(bookId, 16);
    }

    public void cancelChapterRequest(String bookId, int cpId) {
        // Drops both parked chapter-list requests (type 6) and by-id fetches (type 15).
        cancelPendingRequests(bookId, 6);
        cancelPendingRequests(bookId, 15);
    }

    // The token belongs to the previous user, so the next request fetches a new one.
    public void resetUserData() {
        updateToken("");
    }

    // A shelf page for one cp id, with no offline actions and no books, using the device guid as
    // cookie.
    public WUPRequest requestShelfList(int shelfCpId) {
        return requestNovelShelfData(shelfCpId, new Integer[]{shelfCpId}, new ArrayList<NovelChapter>(),
                GuidManager.getInstance().getGuid(), new ArrayList<NovelBookInfo>());
    }

    // Sends the requests parked for a token now, when a token is already there.
    public void flushTasks() {
        if (!isTokenEmpty()) {
            onTokenResult(true, null);
        }
    }

    public void clearTasks() {
        // Parked contexts are dropped without failure events, and their waitingToken stays set.
        pendingRequests.clear();
    }

    /**
     * State of each EPUB book as the EPUB processor reports it: 3 while its download runs, 2 once it
     * is back on the shelf. A finished download drops the entry.
     */
    public Map<String, Integer> bookStates = new HashMap<String, Integer>();

    public void setBookState(String bookId, int state) {
        // Overwrites any earlier state for the book.
        bookStates.put(bookId, state);
    }

    public void onEpubDownloaded(String bookId) {
        // Drops the book's entry once its download ends.
        bookStates.remove(bookId);
    }

    public void onWUPTaskFail(WUPRequestBase base) {
        // Failure code 2 reaches onWupTaskFailed as errorCode 2, so the general retry never runs
        // for WUP task failures.
        LogUtils.t("NovelEngine", "onWUPTaskFail type" + (int)base.getType()+", reqId:"+base.getRequstID());
        if (base != null) {
            notifyRequestCompleted(base, 2);
        }
    }

    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException {
        // Runs on the WUP callback thread. Missing replies are generic failures, and
        // handleResultCode screens the status. Then the type byte picks the parser, and every
        // parser hands its result to the handler thread.
        byte type = request.getType();
        LogUtils.t("NovelEngine", "onWUPTaskSuccess:" + (int)type+", reqId:"+request.getRequstID());
        if (response == null) {
            notifyRequestDone(request);
            return;
        }
        NovelCmdRsp rsp = (NovelCmdRsp)response.get("stRsp");
        if (rsp == null) {
            notifyRequestDone(request);
            return;
        }
        int rtnCode = rsp.status.code;
        LogUtils.t("NovelEngine", "onWUPTaskSuccess(" + (int)type + ") rtnCode:" + rtnCode + ", errMsg:" + rsp.status.msg);
        int handleResult = handleResultCode(rtnCode, type, (BookRequestContext)request.getBindObject());
        // 2 fails the request with the server status code, and 3 means a token fetch or account
        // refresh has taken the request over.
        if(2==handleResult) {
            notifyRequestCompleted(request, rtnCode);
            return;
        } else if(3==handleResult) {
            return;
        }

        switch (type) {
            case 1:
                onGetTokenCompleted(request, response);
                break;
            case 2:
                onGetShelfCompleted(request, response);
                break;
            case 4:
                onOptBookCompleted(response);
                break;
            case 6:
                onOptChpListCompleted(request, response);
                break;
            case 7:
                LogUtils.t("NovelEngine", "onwupsuccess WUP_REQUEST_OPT_CONF");
                onOptConfCompleted(request, response);
                break;
            case 8:
                onGetBackupSourceCompleted(request, response);
                break;
            case 11:
            case 12:
                // Sort replies need no parsing. The type and the context's cp id go out as event
                // 15.
                BookRequestContext bindObject = (BookRequestContext) request.getBindObject();
                LogUtils.t("NovelEngine", "request.getType():" + (int)type + ", eCPID=" + bindObject.cpId);
                notifyCmdResult(type, bindObject.cpId);
                break;
            case 13:
                onUpdateReadHistoryCompleted(request, response);
                break;
            case 14:
                handleChapterReport(response);
                break;
            case 15:
                onOptDiffChpListCompleted(request, response);
                break;
            case 16:
                LogUtils.t("NovelEngine", "WUP_REQUEST_UPDATE_CONTENT:" + System.currentTimeMillis());
                onOptContentCompleted(request, response);
                break;
            case 17:
                LogUtils.t("NovelEngine", "WUP_REQUEST_SYS_CONFIG:" + System.currentTimeMillis());
                onGetSysConfig(request, response);
                break;
            case 18:
                onGetNovelInfoCompleted(request,response);
                break;
            case 20:
                onPayBookCompleted(request, response);
                break;
            case 21:
                onWXUserDiscountCompleted(request, response);
                break;
            case 22:
                onWXChapsPayedCompleted(request, response);
                break;
            case 23:
                onUserPayRecordCompleted(request, response);
                break;
            case 24:
                onGetWenxueAccountInfoCompleted(request, response);
                break;
            case 25:
                LogUtils.t("NovelEngine", "WUP_REQUEST_MIDAS_CONFIG:" + System.currentTimeMillis());
                // Stat 52 counts Midas replies that passed the status check.
                StatReporter.getInstance().report(52);
                onGetMidasConfig(request, response);
                break;
            case 27:
                LogUtils.t("NovelEngine", "WUP_REQUEST_QUAN_INFO:" + System.currentTimeMillis());
                onBookQuanInfoCompleted(request, response);
                break;
            case 28:
                LogUtils.t("NovelEngine", "WUP_REQUEST_QUAN_POST_INFO:" + System.currentTimeMillis());
                onBookQuanPostInfoCompleted(request, response);
                break;
            case 30:
                LogUtils.t("NovelEngine", "WUP_REQUEST_AD_POLICY:" + System.currentTimeMillis());
                onNovelAdPolicyCompleted(request, response);
                break;
            case 31:
                LogUtils.t("NovelEngine", "WUP_REQUEST_AD_INFO:" + System.currentTimeMillis());
                onNovelAdInfoCompleted(request, response);
                break;
            case 33:
                onGetSignInfoCompleted(request, response);
                break;
            case 34:
                onDoUserCenterSignCompleted(request, response);
                break;
            case 35:
                onReportReadActionCompleted(response);
                break;
            case 36:
                LogUtils.t("NovelEngine", "WUP_REQUEST_EPUP_URL_N_KEY:" + System.currentTimeMillis());
                onNovelEpubUrlnKeyCompleted(request, response);
                break;
            case 37:
                handleBookOpResources(request, response);
                break;
            case 38:
                onEpubPayedInfoCompleted(request, response);
                break;
            case 39:
                onNoticeInfoCompleted(request, response);
                break;
            case 40:
                LogUtils.t("NovelEngine", "WUP_REQUEST_OFFER_APP_SIGN:" + System.currentTimeMillis());
                onGetOfferAppSign(request, response);
                break;
            case 41:
                LogUtils.t("NovelEngine", "WUP_REQUEST_OFFLINE_INFO:" + System.currentTimeMillis());
                onNovelOfflineInfoCompleted(request, response);
                break;
            default:
                LogUtils.t("NovelEngine", "type:" + (int)type);

        }
    }
}
