package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.RemoteException;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdRsp;
import com.tencent.mtt.external.novel.base.MTT.UserID;
import com.tencent.mtt.external.novel.base.MTT.getNoticeInfoReq;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends novel commands over WUP and, as the WUP callback, routes each reply to a handler chosen by
 * the request's type byte.
 */
@SuppressLint("UseSparseArrays")
public class NovelEngine implements IWUPRequestCallBack, com.tencent.mtt.base.wup.listener.WUPListener {
    /**
     * Static, so one token is shared by every engine instance.
     */
    public static String token = "";
    private static int defaultLimit = 1000;
    public Map<Integer, Integer> cmdIdMap = new HashMap();
    ChapterLoader chapterManager = null;
    NovelContext bookContext;
    final int cpId;

    public void requestNoticeInfo() {
        LogUtils.t("NovelEngine", "requestNoticeInfo");
        // Reads the shared token once, so the request and its context carry the same value even if
        // the static field changes partway through.
        String token = NovelEngine.token;
        NovelCmdReq req = newCmdReq(0);
        req.userId = new UserID(token);
        // The server command is 40 while the request type below is 39; the reply is routed by
        // type, so it reaches case 39 and not case 40.
        req.cmd = 40;
        req.data = new getNoticeInfoReq().toByteArray();
        BookRequestContext context = new BookRequestContext();
        context.requestTime = System.currentTimeMillis();
        context.cmd = 40;
        context.token = token;
        context.cmdReq = req;
        // With no token, the built context and type 39 go to requestUserToken instead of being
        // sent here.
        if (isTokenEmpty()) {
            requestUserToken(context, 39);
        } else {
            WUPRequest request = buildWupRequest((byte) 39, req);
            // Binds the context so the reply handlers can read cmd, token and cmdReq back from the
            // request.
            request.setBindObject(context);
            com.tencent.mtt.base.wup.WUPTaskProxy.send(request);
        }
    }

    public void onWUPTaskFail(WUPRequestBase base) {
        LogUtils.t("NovelEngine", "onWUPTaskFail type" + (int)base.getType()+", reqId:"+base.getRequstID());
        if (base != null) {
            // Any transport failure is reported with result code 2.
            notifyRequestCompleted(base, 2);
        }
    }

    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException {
        byte type = request.getType();
        LogUtils.t("NovelEngine", "onWUPTaskSuccess:" + (int)type+", reqId:"+request.getRequstID());
        // A missing response or a missing "stRsp" entry ends the request without reaching any type
        // handler.
        if (response == null) {
            notifyRequestDone(request);
            return;
        }
        NovelCmdRsp rsp = (NovelCmdRsp)response.get("stRsp");
        if (rsp == null) {
            notifyRequestDone(request);
            return;
        }
        int rtnCode = rsp.ret.rtnCode;
        LogUtils.t("NovelEngine", "onWUPTaskSuccess(" + (int)type + ") rtnCode:" + rtnCode + ", errMsg:" + rsp.ret.errMsg);
        // The bound object must be a BookRequestContext or null; any other type throws
        // ClassCastException here.
        int handleResult = handleResultCode(rtnCode, type, (BookRequestContext)request.getBindObject());
        // Result 2 reports the server's rtnCode as the outcome, and result 3 stops silently. Any
        // other result falls through to the handler for this type.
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
            // Types 11 and 12 share one handler, which dereferences the bound context, so these
            // requests must be sent with one bound.
            case 12:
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
                // The stat report is sent before the config is handled, so it is counted even if
                // handling throws.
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
            // Unknown types are only logged and nothing is notified.
            default:
                LogUtils.t("NovelEngine", "type:" + (int)type);

        }
    }
}
