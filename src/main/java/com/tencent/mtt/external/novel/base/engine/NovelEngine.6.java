package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.listener.WUPListener;
import com.tencent.mtt.external.novel.base.MTT.CPBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetBackupSerialDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetBuyRecordRsp;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetWenxueAccountRsp;
import com.tencent.mtt.external.novel.base.MTT.IPResourceInfoOfBook;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.UserChapterReportRsp;
import com.tencent.mtt.external.novel.base.MTT.UserConfig;
import com.tencent.mtt.external.novel.base.MTT.doSignRsp;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanPostInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getContentBannerPolicyRsp;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.getDownloadInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getNoticeInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getShelfOPBannerRsp;
import com.tencent.mtt.external.novel.base.MTT.getSignInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getWenXueBookDiscountResp;
import com.tencent.mtt.external.novel.base.MTT.getWenXueChapsPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.optBookRsp;
import com.tencent.mtt.external.novel.base.MTT.optConfRsp;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@SuppressLint("UseSparseArrays")
public class NovelEngine implements IWUPRequestCallBack, WUPListener {

	private static int defaultLimit = 1000;

	final int cpId;

	Map <String, ArrayList <ChapterInfo>> chapterCache = new HashMap<String, ArrayList<ChapterInfo>>();

	Handler handler;

	/**
	 * wenxue章节付费信息请求：<请求序号, 尚未返回的请求数>
	 */
	public Map<Integer, Integer> cmdIdMap = new HashMap<Integer, Integer>();
	/**
	 * wenxue章节付费信息请求：<请求序号, 已返回的章节付费信息>
	 */
	public Map<Integer, ArrayList<ChapPayInfo>> chapPayInfos = new HashMap<Integer, ArrayList<ChapPayInfo>>();

	ChapterManager chapterManager = null;

	NovelContext bookContext;

	/**
	 * Builds the handler that turns notify codes in msg.what into NovelEvent types. It must run
	 * before anything is posted to handler. Unknown codes fall through to default and are ignored.
	 */
	public void createHandler() {
		// The handler is bound to the main looper, so messages posted from any thread are handled
		// on the UI thread. This includes every change made here to cmdIdMap and chapPayInfos.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 51:
					LogUtils.t("NovelEngine", "handleMessage NOTIFY_REQUEST_TOKEN:" + msg.arg1);
					// Only 1001 and 1002 are handled; any other arg1 is logged and dropped.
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
						// The shelf is updated from data[1] before listeners get event 20.
						bookContext.shelfManager.updateShelf((String) data[1]);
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
					// The request key comes in arg1. A null request is ignored.
					WUPRequest wup = (WUPRequest) msg.obj;
					int reqKey = msg.arg1;
					if (wup != null) {
						doRequestBookContent(wup, reqKey);
					}
					break;
				case 56:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_BOOK_CHAPTER_LIST: msg=" + msg);
					boolean result = handleChapterListMessage(msg);
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_BOOK_CHAPTER_LIST: result=" + result);
					// On failure, listeners still get event 7 and then event 6 with an empty,
					// non-null chapter list.
					if (!result) {
						NovelEvent event1 = new NovelEvent(false, 7);
						BookRequestContext context = (BookRequestContext) msg.obj;
						event1.bookId = context.bookId;
						event1.fromLocal = msg.arg2 == 1;
						dispatchEvent(event1);

						NovelEvent event2 = new NovelEvent(false, 6);
						event2.fromLocal = msg.arg2 == 1;
						event2.bookId = context.bookId;
						event2.chapters = new ArrayList<ChapterInfo>();
						dispatchEvent(event2);
					}
					break;
				case 57:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_USER_CONF +++++++");
					optConfRsp rsp = (optConfRsp) msg.obj;

					SerialConfig conf = bookContext.serialConfig;
					if (rsp.opType == 4) {
						LogUtils.t("NovelEngine", "update userconfig from server");
						// 更新用户配置数据
						UserConfig config = rsp.userConfig;
						conf.setFontSize(config.fontSize);
						conf.setBackgroundStyle(config.backgroundStyle);
						// A zero or negative line spacing or page-turn mode keeps the local value.
						// Font size and background are always overwritten.
						if (config.lineSpacing > 0) {
							conf.setLineSpacing(config.lineSpacing);
						}
						// Brightness arrives as a string. An empty value keeps the local setting,
						// and a non-numeric one makes Integer.parseInt throw NumberFormatException
						// on the main thread.
						if (!TextUtils.isEmpty(config.brightness)) {
							conf.setBrightness(Integer.parseInt(config.brightness));
						}
						if (config.pageTurnMode > 0) {
							conf.setPageTurnMode(config.pageTurnMode);
						}
						// Orientation from the server is stored shifted by 4, so a server value of
						// 0 is saved as 4.
						conf.setOrientation(config.orientation + 4);
						// 配置更新后发送通知
						NovelEvent e = new NovelEvent(true, 36);
						dispatchEvent(e);
					}else{
						// Any opType other than 4 leaves the reader settings untouched and only
						// clears the need-request flag.
						if(conf.isNeedRequestUserConf()){
							conf.setNeedRequestUserConf(false);
						}
					}

					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_USER_CONF -------");
					break;
				case 58:
					succ = msg.arg1 == 1;
					// msg.obj must be {GetBackupSerialDataRsp, BookRequestContext}. The cast has
					// no check, so any other shape throws ClassCastException.
					data = (Object[]) msg.obj;
					GetBackupSerialDataRsp backupRsp = (GetBackupSerialDataRsp) data[0];
					BookRequestContext ctx1 = (BookRequestContext) data[1];
					NovelEvent evt = new NovelEvent(succ, 8);
					evt.bookId = ctx1.bookId;
					evt.source = ctx1.source;
					evt.backupOption = ctx1.backupOption;
					evt.data = backupRsp;
					dispatchEvent(evt);
					break;
				case 60:
					boolean flag = msg.arg1 == 1;
					// Only a successful reply that carries a context is dispatched; a failure
					// sends no event.
					if (flag && (msg.obj instanceof BookRequestContext)) {
						BookRequestContext buyContext = (BookRequestContext) msg.obj;
						String id = buyContext.bookId;
						NovelEvent event1 = new NovelEvent(true, 14);
						event1.bookId = id;
						event1.recordInfo = buyContext.recordInfo;
						event1.userCpId = buyContext.userCpId;
						dispatchEvent(event1);
					}
					break;
				case 61:
					NovelEvent e = new NovelEvent(true, 9);
					e.data = (UserChapterReportRsp) msg.obj;
					dispatchEvent(e);
					break;
				case 62:
					data = (Object[]) msg.obj;
					BookRequestContext context = (BookRequestContext) data[1];
					Stack <Integer> stack = context.contentInfo.serialStack;

					succ = msg.arg1 == 1;

					int returnId = context.returnId;
					int cmdId = context.cmdId;
					int source = context.source;
					int start = context.start;
					int limit = context.limit;
					String bookId = context.bookId;
					// The context's userCpId travels in count and is passed on as userCpId and to
					// the next request.
					int count = context.userCpId;
					boolean offline = context.offline;
					boolean thunder = context.thunder;
					ArrayList <BookCacheInfo> cacheList = context.cacheList;
					if (returnId == 0) {
						// Command 109 with returnId 0 also sends event 3. It is the only event
						// here that carries limit and offline.
						if (cmdId == 109) {
							e = new NovelEvent(succ, 3);
							e.data = (OptContentRsp) data[0];
							e.cmdId = cmdId;
							e.source = source;
							e.startIndex = start;
							e.bookId = bookId;
							e.limit = limit;
							e.offline = offline;
							e.userCpId = count;
							// finished is true only when the serial stack exists and is empty; a
							// null stack counts as not finished.
							e.finished = stack != null && stack.size() <= 0;
							e.thunder = thunder;
							dispatchEvent(e);
						}
					}
					// Event 2 is sent only for returnId 0 or 1; other values send no event.
					if (returnId == 0 || returnId == 1) {
						e = new NovelEvent(succ, 2);
						e.data = (OptContentRsp) data[0];
						e.cmdId = cmdId;
						e.source = source;
						e.startIndex = start;
						e.bookId = bookId;
						e.userCpId = count;
						e.finished = stack != null && stack.size() <= 0;
						e.thunder = thunder;
						e.requestContext = context;
						dispatchEvent(e);
					}

					// Only a top-level reply (returnId 0) for these commands chains the next
					// request. It starts from the top of the serial stack, and only if
					// canRequestAgain allows it.
					if (returnId == 0
							&& (hasSpecialFlags(cmdId) || cmdId == 102
									|| cmdId == 101 || cmdId == 112)) {
						// 若有后续章节需要继续发送请求
						if (stack != null && stack.size() > 0) {
							if (canRequestAgain(bookId, returnId, cmdId)) {
								requestOptContent(bookId, count, offline, stack.peek(), stack, 0, "", cmdId, 0,
										"", "", thunder, cacheList, false);
							}
						} else {
							// When no serials remain for a special-flag command, the book's cached
							// chapter list is dropped.
							if (hasSpecialFlags(cmdId)) {
								chapterCache.remove(bookId);
							}
						}
					}
					break;
				case 63:
					succ = msg.arg1 == 1;
					data = (Object[]) msg.obj;
					BookRequestContext context1 = (BookRequestContext) data[1];
					e = new NovelEvent(succ, 11);

					GetInfoDataRsp infoRsp = (GetInfoDataRsp) data[0];
					e.data = infoRsp;

					e.userCpId = context1.userCpId;
					e.infoType = context1.infoType;
					e.bookId = context1.bookId;
					e.requestArg = msg.arg2;
					dispatchEvent(e);

					e = new NovelEvent(succ, 12);
					e.userCpId = context1.userCpId;
					e.infoType = context1.infoType;
					e.data = infoRsp;
					// Event 12 is marked failed when the reply holds no book info for this bookId,
					// even if the request itself succeeded. serialCount is then left unset.
					if (infoRsp != null && infoRsp.infoMap != null && infoRsp.infoMap.get(context1.bookId) != null
							&& infoRsp.infoMap.get(context1.bookId).bookInfo != null) {
						e.serialCount = infoRsp.infoMap.get(context1.bookId).bookInfo.serialCount;
					} else {
						e.success = false;
					}

					e.bookId = context1.bookId;
					e.requestArg = msg.arg2;
					dispatchEvent(e);
					break;
				case 64:
					succ = msg.arg1 == 1;
					if (msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext context2 = (BookRequestContext) data[1];
						e = new NovelEvent(succ, 10);
						e.data = (OptContentRsp) data[0];
						e.source = context2.source;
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

						reqKey = ctx.reqKey;
						LogUtils.t("NovelEngine", "reqKey:" + reqKey);

						boolean followed = ctx.followed;
						// A request that is not followed stands alone, so its pay infos go
						// straight to events 18 and 19.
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
							// A followed request is merged only when both maps hold its reqKey.
							// cmdIdMap counts the replies still outstanding and chapPayInfos
							// collects their pay infos. If either entry is missing, this reply is
							// dispatched on its own in the else branch below.
							if (cmdIdMap.containsKey(reqKey) && chapPayInfos.containsKey(reqKey)) {
								ArrayList <ChapPayInfo> values = chapPayInfos.get(reqKey);
								values.addAll(((getWenXueChapsPayInfoResp) data[0]).payInfos);
								LogUtils.t("NovelEngine", "values size:" + values.size());
								Integer reqResult = cmdIdMap.get(reqKey);
								LogUtils.t("NovelEngine", "reqResult:" + reqResult);
								// Each reply takes one off the count. With 3 outstanding, the
								// replies leave 2, then 1, then 0, and only the third one
								// dispatches the combined list.
								reqResult -= 1;
								// 如果所有数据都已经收到
								// 处理数据
								if (reqResult <= 0) {
									// Both entries are dropped before dispatch. A later reply with
									// the same reqKey then takes the else branch and is dispatched
									// alone.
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
									// The count was unboxed, so the lower value has to be put
									// back. Without this put the map keeps the old count and the
									// batch never reaches zero.
									cmdIdMap.put(reqKey, reqResult);
									// 统计
									NovelErrorReporter stat = new NovelErrorReporter(ctx.bookId);
									stat.point(Integer.valueOf(12)).report("fail");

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
					// A ready-made event is forwarded unchanged, so it is dispatched on the main
					// thread.
					NovelEvent event1 = (NovelEvent) msg.obj;
					dispatchEvent(event1);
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
						BookRequestContext tempctx = (BookRequestContext) data[1];
						e = new NovelEvent(succ, 33);
						e.data = (getShelfOPBannerRsp) data[0];
						e.bookId = tempctx.bookId;
						e.position = tempctx.start;
						e.bannerInfo = tempctx.bannerInfo;
						dispatchEvent(e);
						e = new NovelEvent(succ, 34);
						e.data = (getShelfOPBannerRsp) data[0];
						e.bookId = tempctx.bookId;
						e.position = tempctx.start;
						e.bannerInfo = tempctx.bannerInfo;
						dispatchEvent(e);
					}
					break;
				case 79:
					LogUtils.t("NovelEngine", "NOTIFY_REFRESH_ACCOUNT_INFO_FAIL:79");
					// A failed account refresh is handled the same way as a failed token request.
					onTokenResult(false, msg);
					break;
				case 80:
					LogUtils.t("NovelEngine", "NOTIFY_REFRESH_ACCOUNT_INFO_SUCC:80");
					// After a successful refresh, a new token is requested with no request context
					// and key 1003.
					requestUserToken((BookRequestContext) null, 1003);
					break;
				case 81:
					LogUtils.t("NovelEngine", "handleMessage NOTIFY_REQUEST_USER_TOKEN_WRAPPER:" + msg.arg1);
					BookRequestContext tokenCtx = (BookRequestContext) msg.obj;
					reqKey = msg.arg1;
					// The token request runs on the main thread with the request key taken from
					// arg1.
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
					BookRequestContext context3 = (BookRequestContext) msg.obj;
					NovelEvent event2 = new NovelEvent(true, 6);
					event2.fromLocal = true;
					event2.bookId = context3.bookId;
					event2.chapters = new ArrayList <ChapterInfo>();
					// The chapters are copied into a new list, so changing event2.chapters does
					// not alter the list the manager returned.
					event2.chapters.addAll(chapterManager.getChapterList(context3.bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false));
					dispatchEvent(event2);
					break;
				case 86:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_EPUB_URL_N_KEY");
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext tmpctx = (BookRequestContext) data[1];
						NovelEvent ev = new NovelEvent(succ, 44);
						ev.data = (getEpubBookInfoRsp) data[0];
						ev.bookId = tmpctx.bookId;
						ev.extraInfo = tmpctx.resourceKey;
						dispatchEvent(ev);
					}
					break;
				case 87:
					if (msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext ctx = (BookRequestContext) data[1];
						IPResourceInfoOfBook[] resourceInfos = (IPResourceInfoOfBook[]) data[0];
						NovelEvent ev2 = new NovelEvent(true, 45);
						ev2.bookId = ctx.bookId;
						ev2.data = resourceInfos;
						dispatchEvent(ev2);
					}
					break;
				case 88:
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext tmpctx = (BookRequestContext) data[1];
						NovelEvent ev = new NovelEvent(succ, 46);
						ev.bookId = tmpctx.bookId;
						ev.data = (getCpBookPayInfoResp) data[0];
						ev.extraInfo = tmpctx.extraData;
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
					BookRequestContext context4 = (BookRequestContext) data[1];
					OptContentRsp contentRsp = (OptContentRsp) data[0];

					e = new NovelEvent(true, 4);
					e.data = (OptContentRsp) data[0];
					e.requestContext = context4;
					e.requestCode = msg.arg1;

					dispatchEvent(e);
					break;
				case 91:
					if (msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						int timestamp = (Integer) data[0];
						GetOfferAppSignRsp gaosr = (GetOfferAppSignRsp) data[1];
						// Unlike the other cases, any non-zero arg1 counts as success here.
						// msg.obj must be {Integer timestamp, GetOfferAppSignRsp}, and the
						// timestamp is passed on in arg2.
						NovelEvent ev = new NovelEvent(msg.arg1 != 0, 49);
						ev.arg2 = timestamp;
						ev.data = gaosr;
						dispatchEvent(ev);
					}
					break;
				case 92:
					LogUtils.t("NovelEngine", "NOTIFY_REQUEST_DONWLOAD_INFO");
					succ = msg.arg1 == 1;
					if (msg.obj != null && msg.obj instanceof Object[]) {
						data = (Object[]) msg.obj;
						BookRequestContext temp = (BookRequestContext) data[1];
						NovelEvent ev = new NovelEvent(succ, 50);
						ev.data = (getDownloadInfoRsp) data[0];
						ev.bookId = temp.bookId;
						ev.extraInfo = temp.resourceKey;
						dispatchEvent(ev);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	public ArrayList <BookRequestContext> pendingRequests = new ArrayList<BookRequestContext>();

}
