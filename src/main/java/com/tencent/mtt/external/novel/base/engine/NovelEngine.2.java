package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.wup.listener.WUPEngineListener;
import com.tencent.mtt.browser.account.AccountTokenService;
import com.tencent.mtt.browser.account.aidl.IRefreshTokenCallback;
import com.tencent.mtt.browser.push.JceParser;
import com.tencent.mtt.browser.push.data.PushUserManager;
import com.tencent.mtt.browser.push.data.PushUserReq;
import com.tencent.mtt.external.novel.base.MTT.CPBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.GetBuyRecordRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetWenxueAccountRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdRsp;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanPostInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getContentBannerPolicyRsp;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.getDownloadInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getShelfOPBannerRsp;
import com.tencent.mtt.external.novel.base.MTT.getWenXueBookDiscountResp;
import com.tencent.mtt.external.novel.base.MTT.getWenXueChapsPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.optConfRsp;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.res.StringRes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class NovelEngine implements IWUPRequestCallBack, WUPEngineListener
{
	Handler handler;
	//章节管理器
	ChapterLoader chapterManager = null;
	//书籍请求上下文
	NovelContext bookContext;

	final int cpId;

	private static int defaultLimit = 1000;

	public static String token = "";
	public int tokenPending = 0;	//0：无，1：token请求中

	/**
	 * bookContext and its account must be set before any request is built. Only userId and appType
	 * are filled here.
	 */
	private NovelCmdReq newCmdRequest()
	{
		NovelCmdReq cmdReq = new NovelCmdReq();
		cmdReq.userId = bookContext.account.userId;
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
		// Every failure path here only logs. No completion or done notification is sent, unlike
		// the other handlers.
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
		// Shelf data is posted as message 52 with arg1 1. Every failure ends in notifyRequestDone
		// or notifyRequestCompleted, so the request is always closed.
		Integer iRet = response.getReturnCode();
		LogUtils.t("NovelEngine", "onGetShelfCompleted code = " + iRet);
		if (iRet != null && iRet.intValue() == 0) {
			NovelCmdRsp rsp = (NovelCmdRsp) response.get("stRsp");
			if (rsp == null) {
				notifyRequestDone(request);
			} else {
				// rsp.status is read without a null check, here and in every handler below.
				LogUtils.t("NovelEngine","onGetShelfCompleted server msg = " + rsp.status.msg);
				GetShelfDataRsp shelfRsp = (GetShelfDataRsp) JceParser
						.parse(GetShelfDataRsp.class, rsp.data);
				if (shelfRsp == null) {
					// An unparsable body with status 0 is logged as quality error "15" and ends
					// with notifyRequestDone. A non-zero status is passed on as the completion
					// code.
					if (rsp.status.code == 0) {
						new QualityReport(
								bookContext.reportName, 6, ".+").setErrorCodeIfUnset("15");
						notifyRequestDone(request);
					} else {
						notifyRequestCompleted(request, rsp.status.code);
					}
				} else {
					Message msg = Message.obtain();
					// The bind object must be a BookRequestContext. Any other type throws
					// ClassCastException here, and a null one fails at the next field read.
					BookRequestContext bindObject = (BookRequestContext) request
							.getBindObject();
					msg.what = 52;
					// arg2 carries the context's cpId, and obj carries the response plus cpIdArray
					// as an Object[]. Receivers read both by position.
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
						// Push registration runs only when pushFeature is not
						// "mtt.ban_doTokenFeature" and pushState is not 1. It happens before
						// message 52 is posted.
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

	/**
	 * A null token and a zero-length token are both treated as empty. token is static, so all
	 * instances share it.
	 */
	private boolean isTokenEmpty() {
		return TextUtils.isEmpty(token);
	}

	private void refreshAccountToken() {
		// The flag is set before the call. If the callback fires synchronously, its reset to 0 is
		// not overwritten afterwards.
		tokenPending = 1;
		AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();
		LogUtils.t("NovelEngine",
				"refreshAccountToken currentInfo:"
						+ (info != null ? info.toString() : "user info is null"));
		boolean callGrated = AccountTokenService.getInstance().refreshToken(info,
				new IRefreshTokenCallback() {
					@Override
					public void onRefreshToken(AccountInfo userInfo, int ret) {
						// Cleared first so that whatever handles 79 or 80 already sees no refresh
						// in flight.
						tokenPending = 0;
						LogUtils.t("NovelEngine","onRefreshToken userInfo:[" + (userInfo != null ? userInfo.toString() : "user info is null")
										+ "] ret:[" + ret + "]");
						// Success needs both ret 0 and a non-null userInfo. Any other combination
						// is posted as 79.
						if (ret == 0 && userInfo != null) {
							Message msg = Message.obtain();
							msg.what = 80;
							handler.sendMessage(msg);
						} else {
							// -10001 only adds a toast. Message 79 is still sent below.
							if (ret == -10001) {
								ToastHelper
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

						return null;
					}
				});

		// When refreshToken declines the call, this branch mirrors the callback's failure path:
		// the flag is cleared and 79 is posted.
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
				// A parse failure reports the server's status code through notifyRequestCompleted.
				// A missing stRsp or a non-zero return code only calls notifyRequestDone.
				if (payBookRsp == null) {
					notifyRequestCompleted(request, rsp.status.code);
				} else {

					BookRequestContext context = (BookRequestContext) request
							.getBindObject();

					// 去除已购买的章节后重新发起购买，最多重试两次
					if (payBookRsp.retCode == 1007 && context.retryCount < 2)
					{
						// Incremented before the re-send so the limit holds across the whole
						// chain. The same context is handed on to payBookEvent, so a third 1007
						// reply skips this branch and reaches the caller as message 67.
						context.retryCount++; 

						Map<Short, Integer> map = payBookRsp.boughtChapters;
						// A retry happens only when the server listed bought chapters, the context
						// still has a chapter list and quanMap is set. Otherwise the 1007 reply
						// falls through to message 67, even though retryCount was already raised.
						if(map.size() > 0 && !TextUtils.isEmpty(context.chapterList) && context.quanMap != null)
						{
							ArrayList<Integer> chapList = NovelUtils.parseIntList(context.chapterList);
							//去除已经购买的章节
							Iterator<Integer> iter = chapList.iterator();
							while(iter.hasNext())
							{
								// The map's keys are Short, so each chapter id is narrowed to
								// match. A boxed Integer never equals a Short key. Ids above 32767
								// wrap, e.g. 40000 becomes -25536.
								short nowChap = (short)iter.next().intValue();//转换为short	
								if(map.containsKey(nowChap))
								{
									iter.remove();
									// quanMap is keyed by Integer, so the short value is boxed
									// back as an Integer to remove the matching entry.
									context.quanMap.remove(Integer.valueOf(nowChap));
								}
							}

							//更新点券数目
							int npoints = 0;
							// The cost is summed only over the chapters still left to buy. A
							// chapter with no entry in chapterPrices, or a null price map, counts
							// as 0.
							for(Integer nowChap : chapList)
							{					
								npoints += (context.chapterPrices != null && context.chapterPrices.containsKey(nowChap)) ? context.chapterPrices.get(nowChap):0; 
							}
							// Integer division truncates. For example, prices 150 and 120 sum to
							// 270 and give 2.
							npoints /= 100;
							
							String nChapList = NovelUtils.joinIntList(chapList);
							// This stays the empty string when no quan entries remain. Otherwise
							// it lists quanMap values in the map's iteration order.
							String quanList = "";
							if(context.quanMap != null && context.quanMap.size() > 0)
							{
								ArrayList<Integer> quanArr = new ArrayList<Integer>();
								for (Integer quan : context.quanMap.values()) {
									quanArr.add(quan);
								}
								quanList = NovelUtils.joinIntList(quanArr);
							}
							// The trimmed list is stored back so a further 1007 reply trims from
							// the already reduced set.
							context.chapterList = nChapList;

							context.quanMap= context.quanMap;
							payBookEvent(context.bookId,
									nChapList,
									quanList, npoints,
									context.chapterPrices, context.quanMap, context.payExtra,
									context.cpId, context);

							// Returning here means no message 67 is sent for this reply. The
							// caller only hears the outcome of the re-sent purchase.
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
					// As with purchases, an unparsable body passes the server status code on. The
					// other failure paths close through notifyRequestDone.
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
				// In this handler every failure, including an unparsable body, closes through
				// notifyRequestDone without a status code.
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
				// The whole context goes out with the banner response, not just bookId as in the
				// reading-page ad handler.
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
				// This handler's message carries the full context so the next EPUB step can reuse
				// its request data.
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
		
		// The context is read before the return code is checked so every failure path can report
		// against the book id. All three report error code 11, each with its own detail text.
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
				// A parse failure is reported and then closed with the server's status code. A
				// missing stRsp or a bad return code closes through notifyRequestDone.
				if (urlRsp == null) {
					reporter.setErrorCode(Integer.valueOf(11)).report("wxChapsPayedRsp=null");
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
		// The context is read up front but only used on the success path.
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
				// Only the parsed record is posted. No request context travels with message 70.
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
				// An unparsable body closes through notifyRequestDone, so the server status code
				// is not passed on.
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
}
