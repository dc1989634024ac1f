package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.WUPManager;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.external.novel.base.MTT.Anchor;
import com.tencent.mtt.external.novel.base.MTT.CPBooKPayInfoReq;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetBackupSerialDataReq;
import com.tencent.mtt.external.novel.base.MTT.GetChapterByIdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.UpdateChapterReq;
import com.tencent.mtt.external.novel.base.MTT.UserCollect;
import com.tencent.mtt.external.novel.base.MTT.UserID;
import com.tencent.mtt.external.novel.base.MTT.UserReadActionRecord;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanPostInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getShelfOPBannerReq;
import com.tencent.mtt.external.novel.base.MTT.getWenXueBookDiscountReq;
import com.tencent.mtt.external.novel.base.MTT.getWenXueChapsPayInfoReq;
import com.tencent.mtt.external.novel.base.MTT.optBookReq;
import com.tencent.mtt.external.novel.base.MTT.optConfReq;
import com.tencent.mtt.external.novel.base.MTT.reportUserReadActionReq;
import com.tencent.mtt.external.novel.base.engine.callback.BookUpdateCallback;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.NovelSource;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Each request method builds a NovelCmdReq and a BookRequestContext that holds the call's
 * parameters. With a token it binds the context to a WUP request and sends it. Without one it
 * hands the context to requestUserToken, and the method then returns null.
 */
@SuppressLint("UseSparseArrays")
public class NovelEngine implements IWUPRequestCallBack, WUPManager.Listener
{
    /**
     * Keyed by reqKey, this holds the maxNum given on the first pay-info call for that key.
     */
    public Map<Integer, Integer> cmdIdMap = new HashMap<Integer, Integer>();
    /**
     * Keyed by reqKey, this holds one list per key, created on the first pay-info call.
     */
    public Map<Integer, ArrayList<ChapPayInfo>> chapPayInfos = new HashMap<Integer, ArrayList<ChapPayInfo>>();
    private static int defaultLimit = 1000;
    NovelContext bookContext;
    final int cpId;
    ChapterLoader chapterManager = null;
    /**
     * This token is static, so every engine instance shares it. Each method copies it into its
     * context when the request is built.
     */
    public static String token = "";

    public WUPRequest requestUpdateNovelInfo(NovelBookInfo info, int optType) {
        LogUtils.t("NovelEngine", "requestUpdateNovelInfo info = " + info + ", optType:" + optType);
        String token = NovelEngine.token;
        optBookReq data = new optBookReq();
        data.collects = new HashMap<String, UserCollect>();
        data.optType = optType;

        UserCollect val = new UserCollect();
        val.bookId = info.bookId;
        val.curSerialId = info.getCurSerialId();
        val.collectTime = info.collectTime;
        val.latestSerialId = info.latestSerialId;
        val.readTime = info.readTime;

        val.latestAnchor = new Anchor();
        val.latestAnchor.chapterId = info.latestChapterId;
        // Null or empty chapter names are sent as "", never as null.
        if (!TextUtils.isEmpty(info.latestChapterName))
            val.latestAnchor.chapterName = info.latestChapterName;
        else
            val.latestAnchor.chapterName = "";
        val.latestAnchor.serialId = info.latestSerialId;

        Anchor sAnchor = new Anchor();
        sAnchor.chapterId = info.curChapterId;
        sAnchor.serialId = info.getCurSerialId();
        if (!TextUtils.isEmpty(info.curChapterName))
            sAnchor.chapterName = info.curChapterName;
        else
            sAnchor.chapterName = "";

        val.curAnchor = sAnchor;

        // The collects map holds exactly one entry, keyed by this book's id.
        data.collects.put(info.bookId, val);
        NovelCmdReq novelCmdReq = newCmdReq(info.srcCpId);
        // userId is built before the token check, so it holds the current token even when that is
        // empty.
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 0;
        novelCmdReq.data = data.toByteArray();

        LogUtils.t("NovelEngine", "requestUpdateNovelInfo token = " + (TextUtils.isEmpty(token) ? "empty" : "***")
                + ", data.iOptType" + data.optType);

        BookRequestContext request = new BookRequestContext();
        request.requestTime = System.currentTimeMillis();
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
            // The byte passed to buildWupRequest is separate from cmdId (here 13 against cmdId 0).
            // It must equal the one given to requestUserToken above, so both paths send the same
            // request.
            wupRequest = buildWupRequest((byte) 13, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }

    /**
     * This returns null when the chapter list is missing, when serialisation fails, or when the
     * send waits for a token.
     */
    public WUPRequest requestOptChapter(NovelBookInfo info, ArrayList<ChapterInfo> chpList, boolean fullUpdate,
                                        int dlChap, int updateLevel, BookUpdateCallback callback) {
        LogUtils.t("NovelEngine", "requestOptChapter:[" + info + "," + fullUpdate + "," + dlChap
                + "," + updateLevel + "," + callback);

        //数据上报
        QualityReport report = new QualityReport(this.bookContext.moduleId, 7, info.bookId);
        report.getSink().record(14, new Object[]{DebugFormat.formatChapterList(chpList), Boolean.valueOf(fullUpdate),
                Integer.valueOf(dlChap), Integer.valueOf(updateLevel)});

        String novelBookId = info.bookId;
        String novelName = info.bookName;
        int bookSource = info.bookSource;
        boolean isTxtSourse = false;

        BookCacheInfo cacheInfo = this.bookContext.getCacheManager().getCacheInfo(info.bookId);
        // Only a cached sourceType of 3 clears isTxtSourse. A missing cache entry counts as
        // isTxtSourse true.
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
            // The chapter list is loaded from chapterManager only when updateLevel is positive and
            // the caller passed none.
            if ((updateLevel > 0) && (chpList == null))
                chpList = chapterManager.loadChapterList(info.bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false);

            // When isTxtSourse is false, an incremental update needs at least one anchor. With no
            // chapters, the failure is reported under error 16 and quality code 15, and nothing is
            // sent.
            if ((isTxtSourse == false) && ((chpList == null) || (chpList.size() <= 0))) {
                LogUtils.t("NovelEngine", "chpList is null");

                StringBuffer sb = new StringBuffer();
                sb.append("reqOptChapter-");
                sb.append(novelBookId).append("-");
                sb.append(AccountManager.getInstance().getUserId()).append("-");
                sb.append(WUPManager.getInstance().getGuid()).append("-");
                sb.append(System.currentTimeMillis());
                HashMap map = new HashMap();
                map.put(novelBookId, sb.toString());
                StatManager.getInstance().reportEvent("MTT_UPLOAD_NOVEL_CHAPTERS", map);

                //数据上报
                NovelErrorReporter errorReport = new NovelErrorReporter(info);
                errorReport.setErrorCode(Integer.valueOf(16)).report("fail");
                QualityReport report_3 = new QualityReport(this.bookContext.moduleId, 7, novelBookId);
                report_3.setErrorCode("15").finish("0");
                return null;
            }

            chapReq.lastUpdateTime = this.bookContext.updateTimes.getLastUpdateTime(novelBookId);

            // The incremental request type is 0 when isTxtSourse is true and 1 otherwise. A full
            // update always uses 2 with lastUpdateTime 0.
            chapReq.requestType = (!isTxtSourse ? 1 : 0);

            chapReq.requestCount = dlChap;
            // A dlChap of 0 means the default of 3 anchors.
            if (dlChap == 0)
                chapReq.requestCount = 3;

            chapReq.anchors = new ArrayList();

            int chpSize = chpList.size();
            // cnt caps the anchors at the list size. With 10 chapters and requestCount 3, indices
            // 9, 8 and 7 are taken. With only 2 chapters, cnt is 2 and indices 1 and 0 are taken.
            int cnt = Math.min(chapReq.requestCount, chpSize);
            int startIndex = chpSize - 1;
            // the last chapters of the list, sent oldest first
            for (int i = 0; i < cnt; ++i) {
                ChapterInfo chpInfo = chpList.get(startIndex);
                Anchor sAnchor = new Anchor();
                sAnchor.chapterId = chpInfo.chapterId;
                sAnchor.serialId = chpInfo.serialId;
                sAnchor.chapterName = chpInfo.chapterName;
                chapReq.anchors.add(sAnchor);
                --startIndex;

                LogUtils.t("NovelEngine", "anchor is:" + sAnchor.chapterId + "," + sAnchor.serialId + "," + sAnchor.chapterName);
            }

            // The loop walks backwards from the end, so reversing restores list order. Indices 9,
            // 8, 7 become 7, 8, 9.
            Collections.reverse(chapReq.anchors);

            // The chapter list is kept on the context only for incremental updates. For a full
            // update, chapterList and anchors stay unset apart from the empty request.
            request.chapterList = chpList;
        }
        byte[] dataBinary = null;
        novelReq.cmdId = 16;
        // Serialising a large anchor list can run out of memory. That case is reported as quality
        // code 16, and the method returns null without sending.
        try {
            dataBinary = chapReq.toByteArray();
            novelReq.data = dataBinary;
        } catch (OutOfMemoryError e) {
            LogUtils.t("NovelEngine", "data toByteArray oom!");

            QualityReport report_3 = new QualityReport(this.bookContext.moduleId, 7, novelBookId);
            report_3.setErrorCode("16").setErrorDetail(e.toString()).finish("0");
            return null;
        }

        request.requestTime = System.currentTimeMillis();
        request.anchors = chapReq.anchors;
        request.bookInfo = info;

        request.curSerialId = info.getCurSerialId();
        request.bookId = novelBookId;
        request.bookSource = bookSource;
        request.cmdId = 16;
        request.bookName = novelName;
        request.fullUpdate = fullUpdate;
        request.callback = callback;

        request.updateLevel = updateLevel;
        request.cpId = info.contentCpId;
        // This token is the static field, because the local copy is declared only further down.
        // Both hold the same value at this point.
        request.token = token;
        request.cmdReq = novelReq;
        request.nonTxtSource = !isTxtSourse;

        String token = NovelEngine.token;
        LogUtils.t("NovelEngine", "requestOptChapter token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            LogUtils.t("NovelEngine", "requestOptChapter token is null");
            requestUserToken(request, 6);
        } else {
            novelReq.userId = new UserID(token);
            // WUP request type 6 carries cmdId 16. The deferred branch passes the same 6 to
            // requestUserToken.
            wupRequest = buildWupRequest((byte) 6, novelReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }

        return wupRequest;
    }

    public WUPRequest requestBookQuanInfo(String novelBookId) {
        LogUtils.t("NovelEngine", "requestBookQuanInfo bookId:" + novelBookId);
        String token = NovelEngine.token;

        getBookQuanInfoReq req = new getBookQuanInfoReq();
        req.bookId = novelBookId;

        NovelCmdReq novelCmdReq = newCmdReq(0);
        // userId is set before the token check, so it holds the current token even when that is
        // empty.
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 27;
        novelCmdReq.data = req.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.bookId = novelBookId;

        request.requestTime = System.currentTimeMillis();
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


    public WUPRequest requestWXUserDiscount(String bookID, int reqID) {
        NovelCmdReq novelCmdReq = newCmdReq(reqID);

        getWenXueBookDiscountReq data = new getWenXueBookDiscountReq();
        data.bookIds = new ArrayList<String>();
        data.bookIds.add(bookID);

        novelCmdReq.cmdId = 21;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.requestTime = System.currentTimeMillis();
        request.cmdId = 21;
        request.bookId = bookID;
        request.cpId = reqID;
        request.cmdReq = novelCmdReq;
        // This token is the static field, because the local of the same name is declared two lines
        // below.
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

    /**
     * Requests one page of chapter pay info, starting at startIndex for count entries. Per-reqKey
     * state is kept in cmdIdMap and chapPayInfos.
     */
    public WUPRequest requestWXChapsPayedInfos(String bookId, int bookKey, boolean payUser, int startIndex, int count, int maxNum, int reqKey, int reqId) {
        LogUtils.t("NovelEngine", "requestWXChapsPayedInfos bookId:" + bookId + "|startId:" + startIndex + "|count:" + count);

        NovelCmdReq novelCmdReq = newCmdReq(reqId);
        getWenXueChapsPayInfoReq data = new getWenXueChapsPayInfoReq();
        data.bookId = bookId;
        data.payUser = payUser;
        data.startId = startIndex;
        data.count = count;
        // The request body uses this engine's cpId, while the context at 343 records reqId.
        data.cpId = cpId;

        novelCmdReq.cmdId = 22;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.requestTime = System.currentTimeMillis();
        request.cmdId = 22;
        request.bookKey = bookKey;

        request.payUser = payUser;
        request.reqKey = reqKey;
        request.bookId = bookId;
        request.cpId = reqId;
        request.cmdReq = novelCmdReq;
        // This token is the static field. The local copy is declared after the bookkeeping maps
        // are set up.
        request.token = token;

        // The first maxNum stored for a reqKey wins, and later calls with the same key keep it.
        // maxNum is never put into the request data.
        if (cmdIdMap.containsKey(reqKey) == false) {
            cmdIdMap.put(reqKey, maxNum);
        }

        // The pay-info list for a reqKey is created once and reused by later calls with the same
        // key, so entries collect across pages.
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

    public WUPRequest requestBookSourceInfo(String novelBookId, int serialId,
                                            boolean ifchoose, ArrayList<ChapterInfo> chapList) {
        LogUtils.t("NovelEngine", "requestBookSourceInfo bookId: " + novelBookId + ",serialId:" + serialId
                + ", userRequest:" + ifchoose);

        // chpInfo's id and name are read below without a null check, so serialId must be present
        // in chapList.
        ChapterInfo chpInfo = ChapterInfo.findBySerialId(serialId, chapList);
        NovelCmdReq novelReq = newCmdRequest();
        GetBackupSerialDataReq data = new GetBackupSerialDataReq();

        data.bookId = novelBookId;
        data.serialId = serialId;
        Anchor sAnchor = new Anchor();
        sAnchor.chapterId = chpInfo.chapterId;
        sAnchor.serialId = serialId;
        sAnchor.chapterName = chpInfo.chapterName;
        data.anchor = sAnchor;
        LogUtils.t("NovelEngine", "requestNovelSourceInfo token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        novelReq.userId = new UserID(token);
        novelReq.cmdId = 6;//GetBackupSerialDataReq
        novelReq.data = data.toByteArray();
        BookRequestContext request = new BookRequestContext();
        request.requestTime = System.currentTimeMillis();

        request.cmdId = 6;
        request.serialId = serialId;
        request.userRequest = ifchoose;
        request.bookId = novelBookId;
        request.token = token;
        request.cmdReq = novelReq;

        // cmdId 6 is sent as WUP request type 8. When the token is missing, this returns null, not
        // a request.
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

    public WUPRequest requestPayment(String paidBookId, String orderId, String chanelID,
                                     Integer uiPrice, Map<Integer, Integer> pickedChaptersByPosition,
                                     Map<Integer, Integer> pickedChaptersById, int purchaseType,
                                     int reqId, BookRequestContext request) {
        NovelCmdReq novelCmdReq = newCmdReq(reqId);
        CPBooKPayInfoReq data = new CPBooKPayInfoReq();
        data.bookId = paidBookId;
        data.channelId = chanelID;
        data.orderId = orderId;
        data.price = uiPrice;
        data.purchaseType = purchaseType;

        novelCmdReq.cmdId = 20;
        novelCmdReq.data = data.toByteArray();

        // A caller-supplied context is reused, and its payment fields are overwritten here.
        // Otherwise a new one is created.
        if (request == null)
            request = new BookRequestContext();
        request.requestTime = System.currentTimeMillis();
        request.cmdId = 20;
        request.bookId = paidBookId;
        request.orderId = orderId;

        request.price = uiPrice;
        // The picked-chapter maps are kept only on the context and are not part of the request
        // body.
        request.chaptersByPosition = pickedChaptersByPosition;
        request.chaptersById = pickedChaptersById;
        request.purchaseType = purchaseType;

        request.cpId = reqId;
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

    WUPRequest requestDiffChapter(String novelBookId, String novelName, ArrayList<Integer> chapIds,
                                  ArrayList<ChapterInfo> readlList, long gotBigSize,
                                  int dlChap, Stack<Integer> serialIds, int fromLocal, int reqId,
                                  BookUpdateCallback bookUpdateCallback) {
        LogUtils.t("NovelEngine", "requestDiffChapter bookId:" + novelBookId);

        //数据上报
        QualityReport report = new QualityReport(this.bookContext.moduleId, 7, novelBookId);
        // A null list is recorded as size -1, so it stays distinct from an empty list.
        report.getSink().record(5, new Object[]{
                Integer.valueOf(chapIds == null ? -1 : chapIds.size()),
                Integer.valueOf(readlList == null ? -1 : readlList.size()), Integer.valueOf(dlChap)});

        String token = NovelEngine.token;
        LogUtils.t("NovelEngine", "requestDiffChapter token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        NovelCmdReq novelCmdReq = newCmdReq(reqId);
        GetChapterByIdReq data = new GetChapterByIdReq();
        data.bookId = novelBookId;
        data.chapterIds = chapIds;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 17;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.requestTime = System.currentTimeMillis();
        // This book info is a fresh one that holds only serialIds. It is not the shelf entry.
        NovelBookInfo info = new NovelBookInfo();
        info.serialIds = serialIds;
        request.bookInfo = info;
        request.bookId = novelBookId;
        // The context fields are reused here. curSerialId carries fromLocal and updateLevel
        // carries dlChap.
        request.curSerialId = fromLocal;
        request.cmdId = 17;
        request.bookName = novelName;
        request.chapterList = readlList;
        request.gotSize = gotBigSize;
        request.updateLevel = dlChap;
        request.cpId = reqId;
        request.token = token;
        request.cmdReq = novelCmdReq;
        request.callback = bookUpdateCallback;

        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 15);
        } else {
            // cmdId 17 goes out as WUP request type 15.
            wupRequest = buildWupRequest((byte) 15, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }
        return wupRequest;
    }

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
        // Without a query word, the field keeps its default from the request class.
        if (TextUtils.isEmpty(queryWord) == false)
            data.queryWord = queryWord;

        NovelCmdReq novelCmdReq = newCmdReq(0);
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 28;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.bookId = bookId;

        request.requestTime = System.currentTimeMillis();
        request.cmdId = 28;//getBookQuanPostInfo

        request.quanReqKeys = bookQuanReqKey;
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

    public WUPRequest requestBookAdInfo(String bookId, boolean bShelf, int chapterId) {
        LogUtils.t("NovelEngine", "requestBookAdInfo bookId:" + bookId + ",bookAd:" + bShelf + ",serialId:" + chapterId);
        getShelfOPBannerReq data = new getShelfOPBannerReq();
        data.posType = 2;
        data.keys = new HashMap<Integer, String>();
        // Key 1 is always the book id. Key 2, the chapter id, is added only outside the shelf.
        data.keys.put(1, bookId);
        if (bShelf == false)
            data.keys.put(2, Integer.toString(chapterId));

        NovelCmdReq novelCmdReq = newCmdReq(0);
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 30;
        novelCmdReq.data = data.toByteArray();

        BookRequestContext request = new BookRequestContext();
        request.bookId = bookId;

        request.requestTime = System.currentTimeMillis();
        request.cmdId = 30;

        request.token = token;
        request.cmdReq = novelCmdReq;

        // adSerialId stores the chapterId argument.
        request.adSerialId = chapterId;
        request.bookAd = bShelf;

        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            requestUserToken(request, 31);
        } else {
            // cmdId 30 goes out as WUP request type 31.
            wupRequest = buildWupRequest((byte) 31, novelCmdReq);
            wupRequest.setBindObject(request);
            WUPTaskProxy.send(wupRequest);
        }
        return wupRequest;
    }

    public WUPRequest requestReportUserReadAction(ArrayList<NovelSource> readActionList) {
        int reqId = 0;
        NovelCmdReq novelCmdReq = newCmdReq(reqId);
        reportUserReadActionReq data = new reportUserReadActionReq();
        data.records = new ArrayList<>();

        UserReadActionRecord record = null;
        // readActionList must not be null, since size() is read here. An empty list sends zero
        // records.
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
        request.requestTime = System.currentTimeMillis();
        request.cmdId = 35;
        request.cmdReq = novelCmdReq;
        // This token is the static field, because the local is declared below.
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

    public WUPRequest requestBookList(ArrayList<String> novelIds, int reqId,
                                      ArrayList<Integer> bookKeys) {
        return requestOptBook(novelIds, 0, reqId, bookKeys);
    }

    public WUPRequest requestBookListWithFlag(ArrayList<String> novelIds,
                                              int reqId, ArrayList<Integer> bookKeys,
                                              boolean bAddBookSta) {
        // bAddBookSta chooses optType 9 over 1. requestBookList uses 0.
        return bAddBookSta ? requestOptBook(novelIds, 9, reqId, bookKeys)
                : requestOptBook(novelIds, 1, reqId, bookKeys);
    }

    public WUPRequest requestOptUserBookSort(ArrayList<NovelBookInfo> infoList, boolean imm4Shelf,
                                             int reqId) {
        LogUtils.t("NovelEngine", "requestOptUserBookSort updateShelf = " + imm4Shelf + "|eCPID:" + reqId);
        NovelCmdReq novelCmdReq = newCmdReq(reqId);
        optConfReq req = new optConfReq();
        req.optType = 6;
        req.bookIds = new ArrayList<String>();
        if (infoList != null) {
            for (NovelBookInfo ans : infoList) {
                // Local books are skipped, so the server sees only remote book ids. A null
                // infoList sends an empty id list.
                if (NovelBookInfo.isLocalBook(ans.bookId)) {
                } else {
                    req.bookIds.add(ans.bookId);
                    LogUtils.t("NovelEngine", "requestOptUserBookSort: cpid=" + reqId + " [" + req.bookIds.size()
                            + "/" + infoList.size() + "] " + ans.bookName + "," + ans.bookId + ",srcCp_" + ans.srcCpId);
                }
            }
        }
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 1;
        novelCmdReq.data = req.toByteArray();
        LogUtils.t("NovelEngine", "requestOptUserBookSort token = " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        LogUtils.t("NovelEngine", "requestOptUserBookSort data.iOptType " + req.optType);
        BookRequestContext request = new BookRequestContext();
        request.requestTime = System.currentTimeMillis();
        request.cmdId = 1;
        request.cpId = reqId;
        request.token = token;
        request.cmdReq = novelCmdReq;
        WUPRequest wupRequest = null;
        if (isTokenEmpty()) {
            // imm4Shelf picks WUP request type 12 over 11, for both the deferred and the direct
            // path.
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
}
