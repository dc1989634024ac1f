package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.WUPCallbacks;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskSender;
import com.tencent.mtt.browser.push.JceDecoder;
import com.tencent.mtt.browser.setting.manager.SettingsManager;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContentKey;
import com.tencent.mtt.external.novel.base.MTT.GetBuyRecordReq;
import com.tencent.mtt.external.novel.base.MTT.GetNovelMidasConfigReq;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdRsp;
import com.tencent.mtt.external.novel.base.MTT.OfflineOpt;
import com.tencent.mtt.external.novel.base.MTT.OptContentReq;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.UserChapterReportReq;
import com.tencent.mtt.external.novel.base.MTT.UserID;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@SuppressLint("UseSparseArrays")
public class NovelEngine implements IWUPRequestCallBack, WUPCallbacks.Listener
{

  /**
   * Static, so all engines share it. It is read once per request, and logs show only whether it is
   * empty.
   */
  public static String token = "";
  ChapterLoader chapterManager = null;
  NovelContext bookContext;
  Handler handler;
  public Map<Integer, Integer> cmdIdMap = new HashMap<>();

  /**
   * Checks the reply in layers: missing response, nonzero WUP return code, missing stRsp or
   * payload, then a payload that won't decode. Each failure sets error codes 10 to 13 on both
   * chapter reports, files a NovelErrorReporter entry and finishes a type-7 report with code "21"
   * before ending the request.
   */
  private void onOptContentCompleted(WUPRequestBase request, WUPResponseBase response)
  {
    LogUtils.t("NovelEngine", "onOptContentCompleted edddd:" + System.currentTimeMillis());
    // Even with no request, listeners are told it is done.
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
    QualityReport contentReport = new QualityReport(this.bookContext.reportContext, 2, bindObj.bookId + "-" + bindObj.serialId);
    QualityReport serialReport = new QualityReport(this.bookContext.reportContext, 4, bindObj.bookId + "-" + bindObj.serialId);
    int getConType = bindObj.getConType;
    // The content report is started only for these states and report modes. Otherwise it is
    // discarded, although the error paths below still set codes on it.
    if ((isSpecialState(Integer.valueOf(getConType))) && ((bindObj.reportMode == 0) || (bindObj.reportMode == 1)))
      contentReport.start(bindObj.bookId, bindObj.serialId).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
    else
      contentReport.discard();
    // Each reply adds its own trace list, so a retried request carries one list per attempt.
    ArrayList traceList = new ArrayList();
    bindObj.traceList.add(traceList);
    if (response == null)
    {
      traceList.add("rsp_nul");
      contentReport.setErrorCode("10");
      serialReport.setErrorCode("10").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
      new NovelErrorReporter(bindObj.bookId).setErrorType(Integer.valueOf(20)).report("rsp=null");
      new QualityReport(this.bookContext.reportContext, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("rsp=null").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
      notifyRequestDone(request);
      return;
    }
    Integer returnCode = response.getReturnCode();
    LogUtils.t("NovelEngine", "onOptContentCompleted code = " + returnCode);
    if ((returnCode == null) || (returnCode.intValue() != 0))
    {
      traceList.addAll(Arrays.asList(new Serializable[] { "result", returnCode }));
      contentReport.setErrorCode("11").setErrorDetail("" + returnCode);
      serialReport.setErrorCode("11").setErrorDetail("" + returnCode).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
      new NovelErrorReporter(bindObj.bookId).setErrorType(Integer.valueOf(20)).report("retcode=" + returnCode);
      new QualityReport(this.bookContext.reportContext, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("retcode=" + returnCode).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
      notifyRequestDone(request);
      return;
    }
    NovelCmdRsp cmdRsp = (NovelCmdRsp)response.get("stRsp");
    if ((cmdRsp == null) || (cmdRsp.vecByteRsp == null))
    {
      traceList.add(cmdRsp == null ? "stRsp_nul" : "vecByteRsp_nul");
      contentReport.setErrorCode("12").setErrorDetail(cmdRsp == null ? "rsp=null" : "rsp.vecByteRsp=null");
      serialReport.setErrorCode("12").setErrorDetail(cmdRsp == null ? "rsp=null" : "rsp.vecByteRsp=null").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
      new NovelErrorReporter(bindObj.bookId).setErrorType(Integer.valueOf(20)).report(cmdRsp == null ? "rsp=null" : "rsp.vecByteRsp=null");
      new QualityReport(this.bookContext.reportContext, 7, bindObj.bookId).setErrorCode("21").setErrorDetail(cmdRsp == null ? "NovelCmdRsp=null" : "vecByteRsp=null").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
      // A nonzero retInfo code in a reply that has no payload is still passed to listeners.
      if ((cmdRsp != null) && (cmdRsp.retInfo.code != 0))
        notifyRequestCompleted(request, cmdRsp.retInfo.code);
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
      contentRsp = (OptContentRsp)JceDecoder.decode(OptContentRsp.class, cmdRsp.vecByteRsp);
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
      // An out-of-memory error leaves decodeFailed at 0. It is still reported as code 13, but no
      // user chapter report is sent for it.
      error = decodeError;
    }
    catch (Throwable decodeError)
    {
      decodeFailed = 1;
      error = decodeError;
    }
    // Also reached when decode returns null without throwing. Then error stays null, the details
    // read "excp=null" and no chapter report is sent.
    if (contentRsp == null)
    {
      traceList.add("OptContentRsp_nul");
      contentReport.setErrorCode("13").setErrorDetail(error != null ? error.toString() : null);
      serialReport.setErrorCode("13").setErrorDetail(error != null ? error.toString() : null).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
      new NovelErrorReporter(bindObj.bookId).setErrorType(Integer.valueOf(20)).report("excp=" + error);
      new QualityReport(this.bookContext.reportContext, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("excp=" + error).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
      notifyRequestCompleted(request, cmdRsp.retInfo.code);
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
      if (hasSpecialFlags(Integer.valueOf(getConType)))
      {
        ArrayList<BookSerialContent> contents = contentRsp.contents;
        // An empty contents list leaves the previous contentCount untouched.
        if (contents.size() > 0)
          bindObj.contentCount = contents.size();
        ArrayList<Integer> cachedSerialIds = new ArrayList<>();
        for (BookSerialContent content : contents)
        {
          // Null entries are skipped. Entries with empty content or content exactly 7 characters
          // long must have non-null contentKey.chapterInfo, or this throws.
          if ((content != null) && ((TextUtils.isEmpty(content.content)) || (content.content.length() == 7)))
            cachedSerialIds.add(Integer.valueOf(content.contentKey.chapterInfo.serialId));
        }
        if (cachedSerialIds.size() > 0)
        {
          LogUtils.t("NovelEngine", "getContentSucc contain bookId:" + bindObj.bookId);
          // For getConType 3 and serial ids 12 and 13 this builds "getContentSucc-3-12-13-" plus
          // the current millis, keyed by bookId.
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
      // Message 62 carries the decoded reply, the request context and the request extras. It is
      // queued on the handler before listeners are notified.
      Message message = Message.obtain();
      message.what = 62;
      message.obj = new Object[] { contentRsp, bindObj };
      message.arg1 = 1;
      message.setData(extras);
      this.handler.sendMessage(message);
      LogUtils.t("NovelEngine", "saveNovelContent bookId:" + bindObj.bookId + ",start time:" + System.currentTimeMillis());
      // Here the offline flag comes only from getConType, not from bindObj.contentOffline as in
      // the code 6 branch.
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
      notifyOptContentRsp(bindObj, contentRsp, bindObj.contentOffline);
      LogUtils.t("NovelEngine", "onOptContentCompleted save edddd:" + System.currentTimeMillis());
    }
    // code 3 needs no further handling
    else if (retCode != 3)
    {
      // Code 2 sends message 65 with only the request context, then reports code 14.
      if (retCode == 2)
      {
        Message message = Message.obtain();
        message.what = 65;
        message.obj = bindObj;
        this.handler.sendMessage(message);
        traceList.add("_E_CONTENT_GET_NO_ANCHOR");
        contentReport.setErrorCode("14");
        serialReport.setErrorCode("14").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
        new NovelErrorReporter(bindObj.bookId).setErrorType(Integer.valueOf(20)).report("_E_CONTENT_GET_NO_ANCHOR");
        new QualityReport(this.bookContext.reportContext, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("_E_CONTENT_GET_NO_ANCHOR").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
        notifyRequestCompleted(request, cmdRsp.retInfo.code);
      }
      else if (retCode == 1)
      {
        // partly received: retry once before reporting
        if (bindObj.retryCount < 1)
        {
          // Records retryCount and startTime as they were before this retry.
          traceList.add(new Object[] { "_E_CONTENT_GET_PARTLY_SUCC", Integer.valueOf(bindObj.retryCount), Long.valueOf(bindObj.startTime) });
          // The retry reuses the same cmdReq and bindObj under command byte 16. Nothing is
          // notified here, so listeners see only the outcome of the retried reply. On a second
          // code 1 that reply takes the reporting branch below.
          WUPRequest retryRequest = buildWupRequest((byte)16, bindObj.cmdReq);
          bindObj.retryCount++;
          bindObj.startTime = System.currentTimeMillis();
          retryRequest.setBindObject(bindObj);
          WUPTaskSender.send(retryRequest);
        }
        else
        {
          traceList.add("_E_CONTENT_GET_PARTLY_SUCC");
          contentReport.setErrorCode("15");
          serialReport.setErrorCode("15").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
          new NovelErrorReporter(bindObj.bookId).setErrorType(Integer.valueOf(20)).report("ERR_ONLCON_PARTLY");
          new QualityReport(this.bookContext.reportContext, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("ERR_ONLCON_PARTLY").setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
          notifyRequestCompleted(request, cmdRsp.retInfo.code);
        }
      }
      else if ((retCode != 4) && (retCode != 5))
      {
        traceList.add("EOptContentRtn_" + retCode);
        contentReport.setErrorCode("17").setErrorDetail("" + retCode);
        serialReport.setErrorCode("17").setErrorDetail("" + retCode).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager);
        new NovelErrorReporter(bindObj.bookId).setErrorType(Integer.valueOf(20)).report("EOptContentRtn_" + retCode);
        new QualityReport(this.bookContext.reportContext, 7, bindObj.bookId).setErrorCode("21").setErrorDetail("EOptContentRtn_" + retCode).setChapterFromBook(Integer.valueOf(bindObj.serialId), this.chapterManager).finish("0");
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

  /**
   * Returns 0 when bookId is empty or the chapter stack is null or empty. Otherwise returns the
   * result of the full overload. The stack description is recorded in the report sink for every
   * non-empty bookId, even when the stack is empty.
   */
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
      new QualityReport(this.bookContext.reportContext, 7, bookId).getSink().record(9, 1, new Object[] { stackDesc });
      if ((stack != null) && (stack.size() != 0))
      {
        LogUtils.t("NovelEngine", "requestOptContent chpStack=" + stackDesc);
        NovelCmdReq cmdReq = newCmdReq(userCpId);
        ArrayList<BookSerialContentKey> contentKeys = new ArrayList<>();
        int offlineFlag = isOfflineReq ? 1 : 0;
        OptContentReq optReq = new OptContentReq(bookId, optType, contentKeys, payAuto, offlineFlag);
        // An offline request whose first chapter query returns nothing falls back to a second
        // query with other flags.
        ArrayList chapters = this.chapterManager.getChapters(bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false);
        LogUtils.t("NovelEngine", "requestOptContent chapters size:" + chapters.size() + ", optType:" + optType + ", isOfflineReq:" + isOfflineReq);
        result = requestOptContent(bookId, userCpId, payAuto, serialId, stack, optType, serialUrl, getType, readerId, contentUuid, md5, isFromEndPage, cacheList, contentOffline, cmdReq, optReq,
            isOfflineReq && chapters.size() <= 0 ? this.chapterManager.getChapters(bookId, Boolean.valueOf(false), Boolean.valueOf(true), true, false) : chapters);
      }
      else
      {
        // With no chapter stack, every argument is joined with "-" and uploaded as a stat, for
        // example "requestOptContent-b1-5-true-12-...".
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

  /**
   * Returns null when the token is empty. In that case the fully built context goes to
   * requestUserToken with command 23 and nothing is sent now. The context's cmdType is 21, while
   * the command id and request byte are 23.
   */
  public WUPRequest requestUserPayRecord(int cpId)
  {
    NovelCmdReq cmdReq = newCmdReq(cpId);
    GetBuyRecordReq buyRecordReq = new GetBuyRecordReq();
    cmdReq.cmdId = 23;
    cmdReq.vecByteReq = buyRecordReq.toByteArray();
    BookRequestContext requestContext = new BookRequestContext();
    requestContext.startTime = System.currentTimeMillis();
    requestContext.cmdType = 21;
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
    WUPTaskSender.send(request);
    return request;
  }

  /**
   * The command request is built from type, while cpId is kept only as midasCpId. The user id is
   * set before the token check, so it may hold an empty token. The stat count 51 is recorded only
   * when the request is actually sent.
   */
  public WUPRequest requestMidasConfig(int cpId, String url, int type)
  {
    String userToken = token;
    GetNovelMidasConfigReq midasConfigReq = new GetNovelMidasConfigReq();
    midasConfigReq.url = url;
    NovelCmdReq cmdReq = newCmdReq(type);
    cmdReq.userId = new UserID(userToken);
    cmdReq.cmdId = 25;
    cmdReq.vecByteReq = midasConfigReq.toByteArray();
    BookRequestContext requestContext = new BookRequestContext();
    requestContext.startTime = System.currentTimeMillis();
    requestContext.cmdType = 25;
    requestContext.midasCpId = cpId;
    requestContext.token = token;
    requestContext.cmdReq = cmdReq;
    if (isTokenEmpty())
    {
      requestUserToken(requestContext, 25);
      return null;
    }
    WUPRequest request = buildWupRequest((byte)25, cmdReq);
    request.setBindObject(requestContext);
    WUPTaskSender.send(request);
    StatReporter.getInstance().count(51);
    return request;
  }

  /**
   * Sends even when the token is empty, since it has no token check. The request byte is 14 while
   * the command id and cmdType are 15.
   */
  public WUPRequest requestUserChapterReport(int type, String bookName, String chapterId, String contentUUID, String keywords, String receiptId)
  {
    String userToken = token;
    NovelCmdReq cmdReq = newCmdRequest();
    cmdReq.cmdId = 15;
    cmdReq.userId = new UserID(userToken);
    UserChapterReportReq reportReq = new UserChapterReportReq();
    reportReq.iReportType = type;
    reportReq.strAuthor = bookName;
    reportReq.strChapterName = chapterId;
    reportReq.strResourceName = contentUUID;
    reportReq.strInfo = keywords;
    reportReq.strBookId = receiptId;
    cmdReq.vecByteReq = reportReq.toByteArray();
    WUPRequest request = buildWupRequest((byte)14, cmdReq);
    BookRequestContext requestContext = new BookRequestContext();
    requestContext.startTime = System.currentTimeMillis();
    requestContext.cmdType = 15;
    requestContext.token = token;
    requestContext.cmdReq = cmdReq;
    request.setBindObject(requestContext);
    LogUtils.t("NovelEngine", "WUPRequest send  detail :     iReportType : " + reportReq.iReportType + "   strAuther : " + reportReq.strAuthor + "   strChaperName : " + reportReq.strChapterName + "  strResourceName  : " + reportReq.strResourceName + "  strInfo " + reportReq.strInfo);
    WUPTaskSender.send(request);
    return request;
  }

  /**
   * actionList, novelList and cpidArray must be non-null, and each cpidArray element is unboxed,
   * so none may be null. One page of up to 1000 entries is asked for, starting at index 0.
   */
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
    // Sync data is attached at most once: when any book has syncState 0, or wifi login is enabled
    // and the list is not empty. An empty novelList never sends sync data.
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
      int tempCpid = cpid;
      shelfDataReq.cpIdList.add(Integer.valueOf(tempCpid));
    }
    cmdReq.userId = new UserID(userToken);
    cmdReq.cmdId = 2;
    cmdReq.vecByteReq = shelfDataReq.toByteArray();
    LogUtils.t("NovelEngine", "requestBookShelfData shelfCpId=" + shelfCpId + ",cpidArray=" + Arrays.deepToString(cpidArray) + ",token=" + (TextUtils.isEmpty(userToken) ? "" : "***"));
    BookRequestContext requestContext = new BookRequestContext();
    requestContext.startTime = System.currentTimeMillis();
    requestContext.cmdType = 2;
    requestContext.cpId = shelfCpId;
    requestContext.cpIdArray = cpidArray;
    requestContext.token = token;
    requestContext.cmdReq = cmdReq;
    // The context is built before this check so the deferred path gets it complete; null is
    // returned in that case.
    if (isTokenEmpty())
    {
      requestUserToken(requestContext, 2);
      return null;
    }
    WUPRequest request = buildWupRequest((byte)2, cmdReq);
    request.setBindObject(requestContext);
    WUPTaskSender.send(request);
    return request;
  }
}
