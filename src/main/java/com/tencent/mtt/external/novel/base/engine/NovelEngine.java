package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPStatusManager;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.push.JceUtils;
import com.tencent.mtt.external.novel.base.MTT.Anchor;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContentKey;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetBackupSerialDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetNovelMidasConfigRsp;
import com.tencent.mtt.external.novel.base.MTT.GetNovelSysConfigRsp;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdRsp;
import com.tencent.mtt.external.novel.base.MTT.OptContentReq;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.TerminalGetTokenRsp;
import com.tencent.mtt.external.novel.base.MTT.UserID;
import com.tencent.mtt.external.novel.base.MTT.optBookReq;
import com.tencent.mtt.external.novel.base.MTT.optBookRsp;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.engine.callback.NovelCallback;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.util.NovelErrorReporter;
import com.tencent.mtt.external.novel.inhost.base.RequestExtra;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Talks to the novel backend over WUP. Every reply handler only parses and posts a Message to
 * handler, so results are consumed on the handler's thread. The static token is shared by all
 * instances.
 */
@SuppressLint({"UseSparseArrays"})
public class NovelEngine implements IWUPRequestCallBack, WUPStatusManager.Listener {

	// next request id handed to the WUP requests
	private static int defaultLimit = 1000;
	public static String token = "";
	public Map<String, Boolean> flags = new HashMap();

	ArrayList<AdCallback> listeners;
	public Map<Integer, Integer> cmdIdMap = new HashMap<Integer, Integer>();
	public Map<Integer, ArrayList<ChapPayInfo>> chapPayInfos = new HashMap<Integer, ArrayList<ChapPayInfo>>();
	public ArrayList<BookRequestContext> pendingRequests = new ArrayList<BookRequestContext>();
	public int tokenPending = 0;
	ChapterLoader chapterManager = null;

	// Pops up to 10 serial ids off the top of reqQueue into one content command (cmdId 18). The
	// caller's stack is consumed: with 25 ids queued, 10 are sent and 15 stay in reqQueue. Returns
	// 0 when nothing is sent, 2 when a token must be fetched first, and 1 when the request was
	// sent.
	private int requestOptContent(String strBookId, int currchapterID, boolean isForceReplaceBook,
								  int reqSrc, Stack<Integer> reqQueue, int moreSeq, String sourceFrom,
								  int forkId, int ePics, String strPayToken, String bookUrl,
								  boolean neeContent, ArrayList<BookCacheInfo> cacheInfo,
								  boolean getAllCatolog,

								  NovelCmdReq reqContract, OptContentReq bodyReq,
								  ArrayList<ChapterInfo> chapterInfoList) {

		// With moreSeq 2 and no chapter list, nothing is popped or sent.
		if ((moreSeq == 2) && (chapterInfoList.size() == 0)) {
			return 0;
		}

		int cmdCount = 0;
		// at most 10 serials are requested at once
		int maxSize = Math.min(10, reqQueue.size());
		ArrayList<Integer> sElement = new ArrayList<Integer>();
		for (int i = 0; i < maxSize; ++i) {
			int nSerialId = reqQueue.pop().intValue();
			sElement.add(nSerialId);
			ChapterInfo chpInfo = ChapterInfo.find(nSerialId, chapterInfoList);
			LogUtils.t("NovelEngine", "requestOptContent serId:" + nSerialId + ", chpInfo:" + chpInfo);

			BookSerialContentKey serialKey = new BookSerialContentKey();
			serialKey.serialId = nSerialId;

			// A non-empty sourceFrom overrides each chapter's own source for every key in this
			// batch.
			if (!(TextUtils.isEmpty(sourceFrom)))
				serialKey.source = sourceFrom;
			else {
				serialKey.source = chpInfo.source;
			}

			if (!(TextUtils.isEmpty(bookUrl)))
				serialKey.url = bookUrl;
			else {
				serialKey.url = "";
			}

			Anchor anchor = new Anchor();
			anchor.chapterSerialId = chpInfo.serialId;
			anchor.serialId = nSerialId;
			anchor.info = chpInfo.anchorInfo;

			serialKey.anchor = anchor;
			// With moreSeq 2 the caller's single pay token is used for every key; otherwise each
			// chapter supplies its own.
			if (moreSeq == 2) {
				serialKey.payToken = strPayToken;
			} else {
				serialKey.payToken = chpInfo.payToken;
			}

			// Keys are appended to whatever bodyReq already holds, so a reused bodyReq carries
			// earlier keys too.
			bodyReq.keys.add(serialKey);

		}

		reqContract.cmdId = 18;
		// Serialized only after the loop, so the body holds every key added above.
		reqContract.body = bodyReq.toByteArray();

		BookRequestContext reqContext = new BookRequestContext();
		reqContext.createTime = System.currentTimeMillis();
		reqContext.cmdId = 18;
		reqContext.reqSource = reqSrc;
		reqContext.serialIds = sElement;
		reqContext.bookId = strBookId;
		reqContext.requestCode = forkId;
		reqContext.moreSeq = moreSeq;
		reqContext.ePics = ePics;
		reqContext.cpId = currchapterID;
		reqContext.forceReplaceBook = isForceReplaceBook;
		reqContext.needContent = neeContent;
		reqContext.cacheInfos = cacheInfo;
		reqContext.getAllCatalog = (getAllCatolog) ? 1 : 0;
		reqContext.cmdReq = reqContract;
		// The token is captured at build time, so handleResultCode logs the token this request
		// actually used.
		reqContext.token = token;

		RequestExtra extra = new RequestExtra();
		// The same stack object, not a copy, so it already lacks the ids popped above.
		extra.pendingSerialIds = reqQueue;

		reqContext.extra = extra;

		reqContext.traces.add(DebugFormat.callerStack(4));

		LogUtils.t("NovelEngine", "requestOptContent size=" + bodyReq.keys.size() + ", token:" + token);

		// Without a token the context goes to requestUserToken with type 16, the same type the
		// direct send uses below.
		if (isTokenEmpty()) {
			requestUserToken(reqContext, 16);
			cmdCount = 2;
		} else {
			reqContract.userId = new UserID(token);

			WUPRequest wup = buildWupRequest((byte) 16, reqContract);
			wup.setBindObject(reqContext);

			WUPTaskProxy.send(wup);
			++cmdCount;
		}
		return cmdCount;
	}

	// Returns the target ids that have no entry in source, and appends one entry per target id to
	// trans in target order, with indexes starting at 1. Example: target [5,7,9] and source
	// holding 7 gives trans [5@1, copy of 7@2, 9@3] and returns [5,9].
	private ArrayList<Integer> makeDiff(ArrayList<Integer> target, ArrayList<ChapterInfo> source, ArrayList<ChapterInfo> trans) {
		LogUtils.t("NovelEngine", "make diff:" + (source == null) + "|" + (target == null));

		ArrayList<Integer> retain = new ArrayList<Integer>();

		// With no source, the caller's target list itself is returned and trans is left untouched.
		if ((source == null) || (source.size() <= 0)) {
			if (target == null) {
				return retain;
			}
			return target;
		}

		if ((target == null) || (target.size() <= 0)) {
			return retain;
		}

		LogUtils.t("NovelEngine", "makeDiff step 2");

		Map<Integer, ChapterInfo> local_chaps = new HashMap<Integer, ChapterInfo>();
		for (ChapterInfo localChpInfo : source) {
			if (localChpInfo == null)
				continue;
			// If source repeats a serialId, the later entry wins.
			local_chaps.put(localChpInfo.serialId, localChpInfo);
		}

		int pos = 1;
		for (Integer serSidNum : target) {
			if (local_chaps.containsKey(serSidNum)) {
				ChapterInfo belongCpObj = (ChapterInfo) local_chaps.get(serSidNum);
				// The index is set on the copy, not on the entry held in source.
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

	public NovelEngine(NovelContext ctx, ChapterLoader changeManager) {
		this.bookContext = ctx;
		chapterManager = changeManager;
		// cpId is 2 for any non-zero novelType and 0 otherwise.
		cpId = ((bookContext.novelType != 0) ? 2 : 0);

		createHandler();

		listeners = new ArrayList<AdCallback>();
		// token is static, so each new engine overwrites the token seen by every other instance.
		token = bookContext.tokenStore.getToken();

		WUPStatusManager.getInstance().addListener(this);
	}

	final int cpId;

	NovelContext bookContext;
	Map<String, ArrayList<ChapterInfo>> chapterCache = new HashMap();

	private void onGetBackupSourceCompleted(WUPRequestBase request, WUPResponseBase response) {
		WUPResponseBase wupResponse = response;

		Integer code = wupResponse.getReturnCode();

		LogUtils.t("NovelEngine", "onGetBookBackupSourceCompleted code = " + code);
		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp getSourceRsp = (NovelCmdRsp) wupResponse.get("stRsp");
			if (getSourceRsp != null) {
				LogUtils.t("NovelEngine", "onGetBookBackupSourceCompleted msg = " + ((getSourceRsp != null) && (getSourceRsp.result != null) ? getSourceRsp.result.message : null));

				GetBackupSerialDataRsp realData = (GetBackupSerialDataRsp) JceUtils.parse(GetBackupSerialDataRsp.class, getSourceRsp.body);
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

	private void onUpdateReadHistoryCompleted(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
		LogUtils.t("NovelEngine", "onUpdateReadHistoryCompleted");

		Integer code = wupResponse.getReturnCode();
		if ((wupRequest != null) && (code != null) && (code.intValue() == 0)) {
			NovelCmdRsp histRsp = (NovelCmdRsp) wupResponse.get("stRsp");
			if (histRsp != null) {
				optBookRsp realData = (optBookRsp) JceUtils.parse(optBookRsp.class, histRsp.body);
				LogUtils.t("NovelEngine", "onUpdateReadHistoryCompleted optBookRsp:" + realData);
				BookRequestContext bookCtx = (BookRequestContext) wupRequest.getBindObject();
				Message msg = Message.obtain();
				msg.what = 60;
				msg.obj = bookCtx;
				msg.arg1 = ((bookCtx != null) ? 1 : 0);
				msg.arg2 = bookCtx.callbackArg;
				handler.sendMessage(msg);
			}
		} else {
			LogUtils.t("NovelEngine", "onUpdateReadHistoryCompleted result error code = " + code);
		}
	}

	// Returns 1 on success, 2 for a final failure, and 3 when a token fetch was started and the
	// request is waiting on it. Any code not listed is treated as failure.
	private int handleResultCode(int result, int polling, BookRequestContext ctx) {
		int ret = 1;
		int errorCode = result;
		LogUtils.t("NovelEngine", "errorCode:[" + errorCode + "] type[:" + polling + "] token:" + ctx.token);
		switch (errorCode) {
			case -100:
			case -101:
			case -102:
			case -103:
			case -106:
			case -1:
				ret = 2;
				break;

			// These codes clear the token and retry through a new token fetch at most once per
			// context.
			case -93:
			case -92:
			case -90:
				LogUtils.t("NovelEngine", "three errors token:" + ctx.token);
				updateToken("");
				ret = retryAfterSidError(polling, ctx);
				break;

			case -91:
				LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 1***");
				updateToken("");
				// On the first polling pass, unless cmdCode is 1003, the account token is
				// refreshed instead of fetching a novel token.
				if ((polling == 1) && (ctx.cmdCode != 1003)) {
					LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 2***");
					refreshAccountToken();
					ret = 3;
				} else {
					ret = retryAfterSidError(polling, ctx);
				}
				break;
			case 0:
				LogUtils.t("NovelEngine", "_E_REQ_SUCC");
				break;
			default:
				ret = 2;
				break;
		}

		return ret;
	}

	// retryCount lives on the context, so a second sid error for the same context returns 2.
	private int retryAfterSidError(int polling, BookRequestContext cmd) {
		int ret;
		LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 3***");

		// the token is fetched again only once per request
		if (cmd.retryCount < 1) {
			LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 4.1***");
			++cmd.retryCount;
			requestUserToken(cmd, polling);
			ret = 3;
		} else {
			LogUtils.t("NovelEngine", "_E_REQ_SID_ERR step 4.2***");
			ret = 2;
		}
		return ret;
	}

	public static boolean isSpecialState(Object cmdtype) {
		int reqCode = getTypeCode(cmdtype);
		return reqCode == 100 || reqCode == 101 || reqCode == 102 || reqCode == 103 || reqCode == 104;
	}

	// Bit 0 matches 105 and 106, bits 0 or 1 match 111, and bit 2 matches 108 and 109. Since 0x3
	// includes bit 0, flags 0x1 also matches 111.
	public static boolean hasStateFlags(Object obj, int flags) {
		int reqCode = getTypeCode(obj);

		return (((flags & 0x1) != 0) && ((reqCode == 106) || (reqCode == 105))) ||
				(((flags & 0x3) != 0) && (reqCode == 111)) ||
				(((flags & 0x4) != 0) && ((reqCode == 108) || (reqCode == 109)));
	}

	public static boolean hasSpecialFlags(Object obj) {
		// 0x7 matches all five codes: 105, 106, 108, 109 and 111.
		return hasStateFlags(obj, 0x7);
	}

	// Each step unwraps the result of the previous one, so a WUP request bound to a
	// BookRequestContext resolves to that context's requestCode. Anything that does not end as an
	// Integer yields 0.
	private static int getTypeCode(Object obj) {
		Object cmdtype = obj;
		if ((cmdtype instanceof WUPRequestBase))
			cmdtype = ((WUPRequestBase) cmdtype).getBindObject();
		if ((cmdtype instanceof BookRequestContext))
			cmdtype = ((BookRequestContext) cmdtype).requestCode;
		if ((cmdtype instanceof NovelEvent))
			cmdtype = ((NovelEvent) cmdtype).typeCode;
		int reqCode = 0;
		if ((cmdtype instanceof Integer))
			reqCode = ((Integer) cmdtype).intValue();
		return reqCode;
	}

	private NovelCmdReq newCmdReq(int cpid) {
		NovelCmdReq request = newCmdRequest();
		request.cpId = cpid;

		return request;
	}

	private void onGetSysConfig(WUPRequestBase request, WUPResponseBase response) {
		WUPResponseBase wupResponse = response;

		Integer code = wupResponse.getReturnCode();
		LogUtils.t("NovelEngine", "onGetNovelSysCofig code = " + code);
		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp getSourceRsp = (NovelCmdRsp) wupResponse.get("stRsp");
			if (getSourceRsp != null) {
				LogUtils.t("NovelEngine", "onGetNovelSysCofig server msg = " + getSourceRsp.result.message);
				GetNovelSysConfigRsp realData = (GetNovelSysConfigRsp) JceUtils.parse(GetNovelSysConfigRsp.class, getSourceRsp.body);
				if (realData != null) {
					int status = realData.status;
					// Only status 0 is forwarded; status 1 and any other value are dropped without
					// a message.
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

	private void onOptBookCompleted(WUPResponseBase response) {
		WUPResponseBase wupResponse = response;

		LogUtils.t("NovelEngine", "onOptBookCompleted");
		Integer code = wupResponse.getReturnCode();

		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp histRsp = (NovelCmdRsp) wupResponse.get("stRsp");
			if (histRsp != null) {
				optBookRsp realData = (optBookRsp) JceUtils.parse(optBookRsp.class, histRsp.body);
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

	// Returns 0 for command 35, 1 for the listed commands, and 2 for all others.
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

	private void onGetMidasConfig(WUPRequestBase request, WUPResponseBase response) {
		WUPResponseBase wupResponse = response;

		Integer code = wupResponse.getReturnCode();
		LogUtils.t("NovelEngine", "onGetNovelMidasCofig code = " + code);
		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp getSourceRsp = (NovelCmdRsp) wupResponse.get("stRsp");
			if (getSourceRsp != null) {
				BookRequestContext bookCtx = (BookRequestContext) request.getBindObject();
				LogUtils.t("NovelEngine", "onGetNovelMidasCofig server msg = " + getSourceRsp.result.message);
				GetNovelMidasConfigRsp realData = (GetNovelMidasConfigRsp) JceUtils.parse(GetNovelMidasConfigRsp.class, getSourceRsp.body);
				if (realData == null) {
					// A reply that cannot be parsed is reported as 54, and a non-zero return code
					// as 53.
					NovelErrorReporter.getInstance().report(54);
					return;
				}
				Message msg = Message.obtain();
				// Unlike the other handlers, arg1 carries the server status as is.
				msg.arg1 = realData.status;
				msg.arg2 = bookCtx.callbackId;
				msg.what = 73;
				msg.obj = new Object[]{realData.config, realData.configFlag};
				handler.sendMessage(msg);
			}
		} else {
			NovelErrorReporter.getInstance().report(53);
		}
	}

	// The store is written only when the token changes, so repeated calls with the same value skip
	// the write.
	private void updateToken(String newToken) {
		if (!(StringUtils.isStringEqual(newToken, token))) {
			token = newToken;
			bookContext.tokenStore.setToken(token);
		}
	}

	private void onGetOfferAppSign(WUPRequestBase request, WUPResponseBase response) {
		WUPResponseBase wupResponse = response;

		Integer code = wupResponse.getReturnCode();
		LogUtils.t("NovelEngine", "onGetOfferAppSign code = " + code);
		if ((code != null) && (code.intValue() == 0)) {
			NovelCmdRsp getSourceRsp = (NovelCmdRsp) wupResponse.get("stRsp");
			if (getSourceRsp != null) {
				LogUtils.t("NovelEngine", "onGetOfferAppSign server_msg = " + getSourceRsp.result.message);
				GetOfferAppSignRsp realData = (GetOfferAppSignRsp) JceUtils.parse(GetOfferAppSignRsp.class, getSourceRsp.body);
				if (realData == null) {
					NovelErrorReporter.getInstance().report(54);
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
			NovelErrorReporter.getInstance().report(53);
		}
	}

	private void onGetTokenCompleted(WUPRequestBase request, WUPResponseBase response) {
		WUPResponseBase wupResponse = response;

		Integer code = wupResponse.getReturnCode();
		int ret = 0;
		LogUtils.t("NovelEngine", "onGetTokenCompleted code = " + code);
		// Cleared before any check, so a dropped or failed reply still ends the pending state.
		tokenPending = 0;
		if ((code != null) && (code.intValue() == 0)) {
			BookRequestContext ctx;
			NovelCmdRsp response_body = (NovelCmdRsp) wupResponse.get("stRsp");
			if (response_body != null) {
				ctx = (BookRequestContext) request.getBindObject();

				// drop the answer if the account changed meanwhile
				String strLoginName = ctx.loginName;
				// An empty login name on the context also drops the reply. No message 51 is posted
				// in either case.
				if ((TextUtils.isEmpty(strLoginName)) || (!(strLoginName.equals(AccountManager.getInstance().getCurrentUserId())))) {
					return;
				}

				LogUtils.t("NovelEngine", "onGetTokenCompleted server msg = " + response_body.result.message);
				TerminalGetTokenRsp realData = (TerminalGetTokenRsp) JceUtils.parse(TerminalGetTokenRsp.class, response_body.body);
				if (realData != null) {
					String strToken = realData.userId.token;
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
				// When parsing fails, the server's result code is reported; if the reply itself is
				// missing or not successful, ret stays 0.
				ret = response_body.result.code;
				LogUtils.t("NovelEngine", "onGetTokenCompleted error getTokenRsp == null");
			} else {
				LogUtils.t("NovelEngine", "onGetTokenCompleted error response.get(stRsp) == null");
			}
		} else {
			LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_TOKEN == null");
		}

		// The failure notice carries 1002 and no context, whereas success carries 1001 with the
		// context and its cpId.
		Message msg = Message.obtain();
		msg.what = 51;
		msg.arg1 = 1002;
		msg.arg2 = ret;
		handler.sendMessage(msg);
	}

	private WUPRequest buildWupRequest(byte paramByte, NovelCmdReq request) {
		return buildWupRequestWithUrl(paramByte, request, 0);
	}

	private WUPRequest buildWupRequestWithUrl(byte paramByte, NovelCmdReq request, int nUrlType) {
		NovelCmdReq stReq = request;
		// Every request takes the next id from the static counter, which starts at 1000.
		int id = defaultLimit++;

		LogUtils.t("NovelEngine.getWupRequest", "getWupRequest id = " + (stReq.cmdId) + ", type:" + paramByte + ", reqId:" + id);
		WUPRequest wupReq = new com.tencent.mtt.base.wup.WUPRequest("novelAccess", "executeNovelCmd", this);
		wupReq.put("stReq", stReq);
		wupReq.setType(paramByte);
		wupReq.setRequestName("NovelCmdID" + paramByte);
		wupReq.setRequstID(id);

		// Type 0 keeps the request's default URL; only types 1 and 2 override it.
		if (nUrlType == 1) {
			wupReq.setUrl("http://203.0.113.1:18000");
		} else if (nUrlType == 2) {
			wupReq.setUrl("http://203.0.113.2:8080");
		}

		wupReq.setClassLoader(NovelEngine.class.getClassLoader());

		return wupReq;

	}

	// Returns null when the token is missing and the command was handed to requestUserToken
	// instead of being sent.
	private WUPRequest requestOptBook(ArrayList<String> bookIds, int optType, int cpId, ArrayList<Integer> bookIds2) {
		LogUtils.t("NovelEngine", "bookIds:" + bookIds + ",optType:" + optType + ",eCpid:" + cpId + ",cpIds:" + bookIds2);
		
		String recommendToken = token;

		optBookReq bookReq = new optBookReq();
		bookReq.optType = optType;
		bookReq.bookIds = bookIds;
		bookReq.cpIds = bookIds2;

		NovelCmdReq request = newCmdReq(cpId);
		request.userId = new UserID(recommendToken);
		request.cmdId = 0;
		request.body = bookReq.toByteArray();

		BookRequestContext reqContext = new BookRequestContext();
		reqContext.createTime = System.currentTimeMillis();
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

	private void notifyCmdResult(int cmdType, int result) {
		Message msg = Message.obtain();
		msg.what = 66;
		// arg1 is 1 only for cmdType 12.
		msg.arg1 = ((cmdType == 12) ? 1 : 0);
		msg.arg2 = result;
		handler.sendMessage(msg);
	}

	private void notifyRequestDone(WUPRequestBase request) {
		notifyRequestCompleted(request, 1);
	}

	// A null request is still posted as message 55 with a null obj. The trace is appended before
	// posting, so the handler sees it.
	private void notifyRequestCompleted(WUPRequestBase request, int result) {
		if (request != null) {
			Object obj = request.getBindObject();
			if ((obj instanceof BookRequestContext)) {
				((BookRequestContext) obj).traces.add(DebugFormat.callerStack(2));
			}
		}

		Message msg = Message.obtain();
		msg.what = 55;
		msg.obj = request;
		msg.arg1 = result;
		handler.sendMessage(msg);
	}

	private void notifyOptContentRsp(BookRequestContext cmd, OptContentRsp result, int errorCode) {
		Message msg = Message.obtain();
		msg.what = 90;
		msg.obj = new Object[]{result, cmd};
		msg.arg1 = errorCode;
		handler.sendMessage(msg);
	}

	private void notifyChapterList(String bookId, int bookType, int spec, ArrayList<ChapterInfo> list, Stack<Integer> tailNodes) {
		Message msg = Message.obtain();
		msg.what = 56;
		msg.arg1 = bookType;
		msg.arg2 = 1;
		// A fresh context is built for the handler; arg2 is always 1 here.
		BookRequestContext context = new BookRequestContext();
		context.chapters = list;
		context.chapterListReady = true;
		context.bookId = bookId;
		context.spec = spec;

		context.remainingSerials = tailNodes;
		msg.obj = context;
		handler.sendMessage(msg);
	}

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

	Handler handler;

	private void notifyCallback(String book, NovelCallback callback) {
		// Does nothing for a null callback; otherwise it always reports code 0.
		if (callback != null) {
			CallbackResult result = new CallbackResult();
			result.bookId = book;
			result.code = 0;
			callback.onResult(result);
		}
	}
}
