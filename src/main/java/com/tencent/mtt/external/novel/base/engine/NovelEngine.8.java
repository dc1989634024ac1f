package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupRequestSender;
import com.tencent.mtt.browser.push.JceUtils;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataReq;
import com.tencent.mtt.external.novel.base.MTT.GetNovelSysConfigReq;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignReq;
import com.tencent.mtt.external.novel.base.MTT.GetWenxueAccountReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdRsp;
import com.tencent.mtt.external.novel.base.MTT.TerminalGetTokenReq;
import com.tencent.mtt.external.novel.base.MTT.TerminalInfo;
import com.tencent.mtt.external.novel.base.MTT.UserConfig;
import com.tencent.mtt.external.novel.base.MTT.UserID;
import com.tencent.mtt.external.novel.base.MTT.getBookOpResourceReq;
import com.tencent.mtt.external.novel.base.MTT.getContentBannerPolicyReq;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getDownloadInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoReq;
import com.tencent.mtt.external.novel.base.MTT.getNoticeInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.optConfReq;
import com.tencent.mtt.external.novel.base.MTT.reportUserReadActionRsp;
import com.tencent.mtt.external.novel.base.engine.callback.ChapterCallback;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * NovelEngine sends novel WUP commands and handles their results. Every request path checks the
 * shared static token first; with no token, the request is parked through requestUserToken and the
 * method returns null instead of a request.
 */
@SuppressLint("UseSparseArrays")
public class NovelEngine implements IWUPRequestCallBack, GuidManager.Listener
{
  /**
   * Static, so all engine instances share one token. loadToken overwrites it from settings.
   */
  public static String token = "";
  private static int defaultLimit = 1000;
  Handler handler;
  /**
   * One-shot marks per bookId. handleNewChapters moves the mark onto the next list event and then
   * removes it.
   */
  public Map<String, Boolean> flags = new HashMap<>();
  public Map<Integer, Integer> requestStates = new HashMap<>();
  public ArrayList<BookRequestContext> pendingRequests = new ArrayList<>();
  /**
   * 1 while a token request is in flight. Only requestUserToken2 sets it here.
   */
  public int tokenPending = 0;
  ChapterLoader chapterManager = null;
  NovelContext bookContext;
  final int cpId;
  ArrayList<AdCallback> listeners;
  
  /**
   * Handles the chapters message: arg1 == 1 means success and arg2 == 1 means the data came from
   * the network. Returns false for a missing bindObj, a failed load or an empty chapter list.
   * Listeners get events in a fixed order: 48, then 7, then 6.
   */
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
        // The chapter list is read here to find the current chapter, and read again after event 48
        // has gone out. The list used for the events is the second read.
        ChapterInfo curChapter = ChapterInfo.findBySerial(curSerial,
            chapterManager.getChapterList(bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false));
        int curChapterId = curChapter.chapterId;
        ArrayList<ChapterInfo> newChapters = bindObj.chapters;
        new QualityReport(bookContext.channel, 7, bookId).begin()
            .addStep(13, new Object[] { Boolean.valueOf(isLocalData), DebugFormat.format(curChapter),
                Boolean.valueOf(fromNetwork), DebugFormat.format(newChapters) });
        // Event 48 goes out before the size check, so listeners see it even when the list turns
        // out empty.
        NovelEvent chaptersEvent = new NovelEvent(success, 48);
        chaptersEvent.fromNetwork = fromNetwork;
        chaptersEvent.bookId = bindObj.bookId;
        chaptersEvent.bindObj = bindObj;
        chaptersEvent.fromNetwork = fromNetwork;
        notifyListeners(chaptersEvent);
        ArrayList<ChapterInfo> list = chapterManager.getChapterList(bookId, Boolean.valueOf(true),
            Boolean.valueOf(false), false, false);
        int size = list.size();
        LogUtils.t("NovelEngine", "handleNewChapters size=" + size);
        if (size <= 0) {
          result = false;
        } else {
          int newSerial = -1;
          if (curChapterId > 0) {
            boolean found = false;
            // A hit at the expected position leaves newSerial at -1. Only a chapter that moved, or
            // the fallback below, gives a new serial.
            if (curSerial > 0 && curSerial <= size && list.get(curSerial - 1).chapterId == curChapterId) {
              found = true;
            }
            if (!found) {
              // search from the end of the list that is nearer to the current serial
              boolean fromEnd;
              // The scan starts from the end nearer the old serial. For example, with size 100 and
              // curSerial 80 it starts at index 99 and walks down.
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
            // The fallback takes the first serial below curSerial that fits the list, which is
            // min(curSerial - 1, size). For example, curSerial 120 with size 100 gives 100.
            // curSerial 1 leaves -1.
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
          notifyListeners(lastChapterEvent);
          NovelEvent listEvent = new NovelEvent(success, 6);
          listEvent.fromNetwork = fromNetwork;
          listEvent.bookId = bookId;
          listEvent.chapterCount = size;
          listEvent.curSerialId = newSerial;
          // Listeners get a copy, so changing chapterList does not touch the manager's list.
          listEvent.chapterList = new ArrayList<>();
          listEvent.chapterList.addAll(list);
          if (flags.containsKey(bookId)) {
            listEvent.flagged = true;
            flags.remove(bookId);
          }
          notifyListeners(listEvent);
          Stack stack = bindObj.serialStack;
          LogUtils.t("NovelEngine", "handleNewChapters:" + stack);
          if (stack != null && stack.size() > 0) {
            // Content is requested for the serial on top of the stack, and the whole stack is
            // passed on. Nothing is popped here.
            requestOptContent(bookId, bindObj.userCpId, false, ((Integer) stack.peek()).intValue(), stack, 0, "", 110, 0, "", "", false,
                null, false);
          }
          result = true;
        }
      }
    }
    return result;
  }
  
  /**
   * Serves the local chapters first through message 56 (success, not from network) and then still
   * asks the server. bookInfo and chapters must be non-null because both are read before any
   * check.
   */
  public boolean requestOptChaptersData(NovelBookInfo bookInfo, int reqCount,
      ArrayList<ChapterInfo> chapters, ChapterCallback callback)
  {
    boolean requested = true;
    boolean result = false;
    LogUtils.t("NovelEngine", "requestOptChaptersData:" + bookInfo.bookId + "," + reqCount + "," + chapters.size() + "," + callback);
    ArrayList<ChapterInfo> localChapters;
    // An empty chapters argument means "use what the chapter manager has".
    if (chapters.size() == 0) {
      localChapters = chapterManager.getChapterList(bookInfo.bookId, Boolean.valueOf(true), Boolean.valueOf(false), false, false);
    } else {
      localChapters = chapters;
    }
    // When reqCount > 0, a local list shorter than the cached count is dropped, so the request
    // goes to the network only. Book type 0 compares against chapterCount; other types compare
    // against serialChapterCount.
    if (localChapters != null && !localChapters.isEmpty() && reqCount > 0) {
      BookCacheInfo cacheInfo = bookContext.getBookCache().getBook(bookInfo.bookId);
      if (cacheInfo != null) {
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
      bindObj.curSerialId = bookInfo.getCurSerial();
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
      // This is the network-only path, with no local message posted.
      result = requestOptChapter(bookInfo, null, true, 0, reqCount, callback) == null ? false : requested;
    }
    return result;
  }
  
  /**
   * Returns false only for type 0 when getConType has state flag 3 and the book is marked true as
   * requesting. All other cases may request again.
   */
  boolean canRequestAgain(String bookId, int type, int getConType)
  {
    Hashtable<String, Boolean> requestingBooks;
    boolean result;
    if (type == 0 && hasStateFlags(Integer.valueOf(getConType), 3) && (requestingBooks = chapterManager.getRequestingBooks()).containsKey(bookId)
        && requestingBooks.get(bookId).booleanValue()) {
      result = false;
    } else {
      result = true;
    }
    LogUtils.t("NovelEngine",
        "checkCanReqAgain bookId:" + bookId + ", type:" + type + ", getConType:" + getConType + ", result:" + result);
    return result;
  }
  
  public IBinder asBinder()
  {
    // No binder is exposed.
    return null;
  }
  
  public WUPRequest requestWenxueAccountInfo()
  {
    NovelCmdReq cmdReq = newCmdRequest();
    AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();
    String account = info != null ? info.getQQorWxId() : "";
    GetWenxueAccountReq accountReq = new GetWenxueAccountReq();
    accountReq.account = account;
    // Command 24 goes out as WUP type 24, and the token request is tagged with the same type.
    cmdReq.cmd = 24;
    cmdReq.body = accountReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 24;
    bindObj.cmdReq = cmdReq;
    bindObj.token = NovelEngine.token;
    String token = NovelEngine.token;
    LogUtils.t("NovelEngine", "requestWenxueAccountInfo hasToken:" + (token != null && token.length() > 0));
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 24);
      request = null;
    } else {
      // The user id is filled only when the request is really sent.
      cmdReq.userId = new UserID(token);
      request = buildWupRequest((byte) 24, cmdReq);
      request.setBindObject(bindObj);
      WupRequestSender.send(request);
    }
    return request;
  }
  
  public WUPRequest requestOfferAppSign2(int signFrom)
  {
    LogUtils.t("NovelEngine", "requestOfferAppSign()");
    GetOfferAppSignReq signReq = new GetOfferAppSignReq("<OFFER_APP_ID>");
    NovelCmdReq cmdReq = newCmdRequest();
    cmdReq.userId = new UserID(token);
    cmdReq.cmd = 36;
    cmdReq.body = signReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 36;
    bindObj.token = token;
    bindObj.cmdReq = cmdReq;
    bindObj.signReqSource = signFrom;
    WUPRequest request;
    if (isTokenEmpty()) {
      // The token request is tagged 40, matching the WUP type below, not command 36.
      requestUserToken(bindObj, 40);
      request = null;
    } else {
      request = buildWupRequest((byte) 40, cmdReq);
      request.setBindObject(bindObj);
      WupRequestSender.send(request);
      // Counted only for requests actually sent, not for ones waiting on a token.
      StatReporter.getInstance().report(51);
    }
    return request;
  }
  
  /**
   * Queues bindObj until a token arrives and sends at most one token request at a time. Returns
   * null when nothing was sent.
   */
  WUPRequest requestUserToken2(BookRequestContext bindObj, int type)
  {
    WUPRequest request;
    // A context already waiting for a token is neither queued twice nor asked for again.
    if (bindObj != null && bindObj.waitingToken) {
      request = null;
    } else {
      LogUtils.t("NovelEngine", "requestUserToken:" + type + "-----mTokenState:" + tokenPending);
      String guid = GuidManager.getInstance().getGuid();
      BookRequestContext tokenObj;
      if (bindObj != null) {
        // A caller's context becomes the token request's bind object. A null caller gets a fresh
        // context that carries the current token and is not queued.
        tokenObj = bindObj;
      } else {
        tokenObj = new BookRequestContext();
        tokenObj.token = token;
      }
      tokenObj.startTime = System.currentTimeMillis();
      tokenObj.reqType = 8;
      tokenObj.tokenReqType = type;
      tokenObj.guid = guid;
      AccountManager accountManager = AccountManager.getInstance();
      tokenObj.accountType = accountManager.getAccountType();
      LogUtils.t("NovelEngine",
          new StringBuilder().append("bindObj is:").append(bindObj != null ? "not null" : "null").toString());
      if (bindObj != null) {
        tokenObj.waitingToken = true;
        pendingRequests.add(tokenObj);
      }
      // a token request is already running
      if (1 == tokenPending && (type != 1 || bindObj.tokenRetryCount == 0)) {
        // While a token request is in flight, only type 1 with a nonzero retry count may send
        // another one. Other callers return null.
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
        if (!accountManager.isUserLogined()) {
          // Logged-out users send only guid and device data. QQ accounts put the skey in the slot
          // where WX accounts put the access token.
          terminalInfo = new TerminalInfo(guid, "", 0, 700, DeviceUtils.getDeviceInfo(), "", "", unionId, -1);
        } else if (accountManager.isQQAccount()) {
          terminalInfo = new TerminalInfo(guid, account, 2, 700, DeviceUtils.getDeviceInfo(), qbId, skey, unionId, 1);
        } else if (accountManager.isWXAccount()) {
          terminalInfo = new TerminalInfo(guid, account, 3, 700, DeviceUtils.getDeviceInfo(), qbId, accessToken, unionId, -1);
        }
        TerminalGetTokenReq tokenReq = new TerminalGetTokenReq(terminalInfo);
        cmdReq.cmd = 8;
        cmdReq.body = tokenReq.toByteArray();
        // The user id is empty because there is no token yet.
        cmdReq.userId = new UserID();
        // The token command is stored only on a fresh context, so a queued caller keeps its own
        // cmdReq for the later send.
        if (bindObj == null) {
          tokenObj.cmdReq = cmdReq;
        }
        // The sid is masked in this log on purpose. Keep it out of logs.
        LogUtils.t("NovelEngine",
            "requestUserToken strSid = [***]strGuid = [" + guid + "]strAccount = [" + account + "]type:["
            + type);
        request = buildWupRequest((byte) 1, cmdReq);
        request.setBindObject(tokenObj);
        WupRequestSender.send(request);
      }
    }
    return request;
  }
  
  public WUPRequest requestBookAdPolicyInfo(String bookId)
  {
    LogUtils.t("NovelEngine", "requestBookAdPolicyInfo bookId:" + bookId);
    String token = NovelEngine.token;
    getContentBannerPolicyReq policyReq = new getContentBannerPolicyReq();
    policyReq.bookId = bookId;
    // Command 31 goes out as WUP type 30, and the token request uses 30 too.
    NovelCmdReq cmdReq = newCmdReq(0);
    cmdReq.userId = new UserID(token);
    cmdReq.cmd = 31;
    cmdReq.body = policyReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.bookId = bookId;
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 31;
    bindObj.token = NovelEngine.token;
    bindObj.cmdReq = cmdReq;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 30);
      request = null;
    } else {
      request = buildWupRequest((byte) 30, cmdReq);
      request.setBindObject(bindObj);
      WupRequestSender.send(request);
    }
    return request;
  }
  
  public WUPRequest requestEpubUrlnKeyInfo(String bookId, int extraType)
  {
    LogUtils.t("NovelEngine", "requestEpubUrlnKeyInfo bookId:" + bookId + "," + extraType);
    getEpubBookInfoReq epubReq = new getEpubBookInfoReq();
    epubReq.bookId = bookId;
    NovelCmdReq cmdReq = newCmdReq(0);
    cmdReq.userId = new UserID(token);
    // Command 38 goes out as WUP type 36.
    cmdReq.cmd = 38;
    cmdReq.body = epubReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.bookId = bookId;
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 38;
    bindObj.token = token;
    bindObj.cmdReq = cmdReq;
    bindObj.extraType = extraType;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 36);
      request = null;
    } else {
      request = buildWupRequest((byte) 36, cmdReq);
      request.setBindObject(bindObj);
      WupRequestSender.send(request);
    }
    return request;
  }
  
  public WUPRequest requestEpubBookPayedInfos(String bookId, int userCpId, int payFrom)
  {
    LogUtils.t("NovelEngine", "requestEpubBookPayedInfos bookId:" + bookId + "|userCpId:" + userCpId);
    NovelCmdReq cmdReq = newCmdReq(userCpId);
    getCpBookPayInfoReq payInfoReq = new getCpBookPayInfoReq();
    payInfoReq.bookId = bookId;
    // This sends the engine's cpId, while userCpId only goes into newCmdReq and the bind context.
    payInfoReq.cpId = cpId;
    // Command 39 goes out as WUP type 38.
    cmdReq.cmd = 39;
    cmdReq.body = payInfoReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 39;
    bindObj.bookId = bookId;
    bindObj.userCpId = userCpId;
    bindObj.cmdReq = cmdReq;
    bindObj.payReqSource = payFrom;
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
      WupRequestSender.send(request);
    }
    return request;
  }
  
  void onNoticeInfoCompleted(WUPRequestBase request, WUPResponseBase response)
  {
    Integer returnCode = response.getReturnCode();
    LogUtils.t("NovelEngine", "onNoticeInfoCompleted result:" + returnCode);
    // A null or nonzero return code ends the request without a result.
    if (returnCode != null && returnCode.intValue() == 0) {
      NovelCmdRsp cmdRsp = (NovelCmdRsp) response.get("stRsp");
      if (cmdRsp == null) {
        LogUtils.t("NovelEngine", "onNoticeInfoCompleted novelCmd==null");
        notifyRequestDone(request);
      } else {
        getNoticeInfoRsp noticeRsp = (getNoticeInfoRsp) JceUtils.parse(getNoticeInfoRsp.class, cmdRsp.body);
        if (noticeRsp == null) {
          LogUtils.t("NovelEngine", "onNoticeInfoCompleted rsp=null");
          // The body would not parse, so the server's own error code is reported.
          notifyRequestCompleted(request, cmdRsp.error.code);
        } else {
          Message message = Message.obtain();
          // Success hands the parsed notice to the handler as message 89 with arg1 = 1.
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
    Object rspObj = response.get("stRsp");
    if (rspObj instanceof NovelCmdRsp) {
      NovelCmdRsp cmdRsp = (NovelCmdRsp) rspObj;
      // Only command 35 is forwarded. Unlike the notice path, the parse result is posted without a
      // null check.
      if (cmdRsp.cmd == 35) {
        reportUserReadActionRsp readActionRsp = (reportUserReadActionRsp) JceUtils.parse(reportUserReadActionRsp.class, cmdRsp.body);
        Message message = Message.obtain();
        message.what = 84;
        message.obj = readActionRsp;
        handler.sendMessage(message);
      }
    }
  }
  
  public void removeObserver(AdCallback callback)
  {
    // contains() uses equals, but the loop matches by reference and removes only the first
    // identical entry.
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
  
  public WUPRequest requestOptUserConf()
  {
    LogUtils.t("NovelEngine", "requestOptUserConf start");
    String token = NovelEngine.token;
    NovelCmdReq cmdReq = newCmdRequest();
    optConfReq confReq = new optConfReq();
    // opType 4 only fetches the config. It becomes 3, which also uploads, when local settings need
    // uploading.
    confReq.opType = 4;
    SerialConfig config = bookContext.settings;
    if (config.needUploadConfig()) {
      LogUtils.t("NovelEngine", "upload userconfig to server");
      confReq.userConfig = new UserConfig();
      confReq.userConfig.version = "" + config.getConfigVersion();
      confReq.userConfig.readMode = config.getReadMode();
      confReq.userConfig.theme = config.getTheme();
      // The server level is offset by 4. For example, a local font level 6 is sent as 2.
      confReq.userConfig.fontLevel = config.getFontLevel() - 4;
      confReq.userConfig.pageMode = config.getPageMode();
      confReq.userConfig.lineSpacing = config.getLineSpacing();
      confReq.opType = 3;
    }
    cmdReq.userId = new UserID(token);
    // Command 1 goes out as WUP type 7.
    cmdReq.cmd = 1;
    cmdReq.body = confReq.toByteArray();
    LogUtils.t("NovelEngine", "requestOPTUserConf hasToken = " + (token != null && token.length() > 0));
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 1;
    bindObj.token = NovelEngine.token;
    bindObj.cmdReq = cmdReq;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 7);
      request = null;
    } else {
      request = buildWupRequest((byte) 7, cmdReq);
      request.setBindObject(bindObj);
      WupRequestSender.send(request);
    }
    return request;
  }
  
  public WUPRequest requestOfflineUrlnKeyInfo(String bookId, int extraType)
  {
    LogUtils.t("NovelEngine", "requestOfflineUrlnKeyInfo bookId:" + bookId + "," + extraType);
    getDownloadInfoReq downloadReq = new getDownloadInfoReq();
    downloadReq.bookId = bookId;
    // Built directly instead of through newCmdReq, with clientInfo copied from the app config.
    NovelCmdReq cmdReq = new NovelCmdReq();
    cmdReq.clientInfo = bookContext.appConfig.clientInfo;
    cmdReq.userId = new UserID(token);
    cmdReq.cmd = 41;
    cmdReq.body = downloadReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.bookId = bookId;
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 41;
    bindObj.token = token;
    bindObj.cmdReq = cmdReq;
    bindObj.extraType = extraType;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 41);
      request = null;
    } else {
      request = buildWupRequest((byte) 41, cmdReq);
      request.setBindObject(bindObj);
      WupRequestSender.send(request);
    }
    return request;
  }
  
  public WUPRequest requestNovelInfo(String bookId, int userCpId, int infoFrom)
  {
    WUPRequest request = null;
    LogUtils.t("NovelEngine", "requestNovelInfo start bookid=" + bookId);
    // Local books are never sent to the server. The result is null for them, and also while
    // waiting on a token.
    if (!NovelBookInfo.isLocalBook(bookId)) {
      NovelCmdReq cmdReq = newCmdReq(userCpId);
      GetInfoDataReq infoReq = new GetInfoDataReq();
      ArrayList<String> bookIds = new ArrayList<>();
      bookIds.add(bookId);
      // The request takes a list, but only this one book is sent.
      infoReq.bookIds = bookIds;
      // Command 3 goes out as WUP type 18.
      cmdReq.cmd = 3;
      cmdReq.body = infoReq.toByteArray();
      BookRequestContext bindObj = new BookRequestContext();
      bindObj.startTime = System.currentTimeMillis();
      bindObj.reqType = 3;
      bindObj.userCpId = userCpId;
      bindObj.bookId = bookId;
      bindObj.infoReqSource = infoFrom;
      bindObj.token = NovelEngine.token;
      bindObj.cmdReq = cmdReq;
      String token = NovelEngine.token;
      if (isTokenEmpty()) {
        requestUserToken(bindObj, 18);
      } else {
        cmdReq.userId = new UserID(token);
        request = buildWupRequest((byte) 18, cmdReq);
        request.setBindObject(bindObj);
        WupRequestSender.send(request);
      }
    }
    return request;
  }
  
  /**
   * Unlike the other requests, this gives no handle back, so a caller cannot tell a sent request
   * from a deferred one.
   */
  public void requestBookOpResource(String bookId)
  {
    LogUtils.t("NovelEngine", "requestBookOpResource bookId:" + bookId);
    String token = NovelEngine.token;
    getBookOpResourceReq resourceReq = new getBookOpResourceReq();
    resourceReq.bookId = bookId;
    NovelCmdReq cmdReq = newCmdReq(0);
    cmdReq.userId = new UserID(token);
    cmdReq.cmd = 37;
    cmdReq.body = resourceReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.bookId = bookId;
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 37;
    bindObj.token = token;
    bindObj.cmdReq = cmdReq;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 37);
    } else {
      WUPRequest request = buildWupRequest((byte) 37, cmdReq);
      request.setBindObject(bindObj);
      WupRequestSender.send(request);
    }
  }
  
  public WUPRequest requestNovelSysConfig()
  {
    LogUtils.t("NovelEngine", "requestNovelSysConfig");
    String token = NovelEngine.token;
    GetNovelSysConfigReq sysConfigReq = new GetNovelSysConfigReq();
    sysConfigReq.version = bookContext.sysConfig.getVersion();
    NovelCmdReq cmdReq = newCmdRequest();
    cmdReq.userId = new UserID(token);
    // Command 19 goes out as WUP type 17. It sends the local config version.
    cmdReq.cmd = 19;
    cmdReq.body = sysConfigReq.toByteArray();
    BookRequestContext bindObj = new BookRequestContext();
    bindObj.startTime = System.currentTimeMillis();
    bindObj.reqType = 19;
    bindObj.token = NovelEngine.token;
    bindObj.cmdReq = cmdReq;
    WUPRequest request;
    if (isTokenEmpty()) {
      requestUserToken(bindObj, 17);
      request = null;
    } else {
      request = buildWupRequest((byte) 17, cmdReq);
      request.setBindObject(bindObj);
      WupRequestSender.send(request);
    }
    return request;
  }
  
  public void loadToken()
  {
    token = bookContext.settings.getToken();
  }
}
