package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.browser.push.JceParser;
import com.tencent.mtt.external.novel.base.MTT.IPResourceInfoOfBook;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdRsp;
import com.tencent.mtt.external.novel.base.MTT.UserChapterReportRsp;
import com.tencent.mtt.external.novel.base.MTT.UserID;
import com.tencent.mtt.external.novel.base.MTT.getBookOpResourceRsp;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("UseSparseArrays")
public class NovelEngine implements IWUPRequestCallBack, WupManager.Listener
{
  public static String token = "";
  public ArrayList<BookRequestContext> pendingRequests = new ArrayList();
  ArrayList<AdCallback> listeners;
  Handler handler;
  public int tokenPending = 0;
  NovelContext bookContext;
  ChapterLoader chapterManager = null;

  void handleBookOpResources(WUPRequestBase paramWUPRequestBase, WUPResponseBase paramWUPResponseBase)
  {
    // The request must carry a BookRequestContext as its bind object, because the log line below
    // dereferences it at once.
    BookRequestContext localBookRequestContext = (BookRequestContext)paramWUPRequestBase.getBindObject();
    Integer localInteger = paramWUPResponseBase.getReturnCode();
    LogUtils.t("NovelEngine", "onBookOpResources bookid:" + localBookRequestContext.bookId + " result:" + localInteger);
    Message localMessage;
    // A null return code is treated the same as a non-zero one, and the request only ends through
    // notifyRequestDone.
    if ((localInteger != null) && (localInteger.intValue() == 0)) {
      NovelCmdRsp localNovelCmdRsp = (NovelCmdRsp)paramWUPResponseBase.get("stRsp");
      if (localNovelCmdRsp == null) {
        LogUtils.t("NovelEngine", "onBookOpResources novelCmd==null");
        notifyRequestDone(paramWUPRequestBase);
      } else {
        getBookOpResourceRsp localGetBookOpResourceRsp = (getBookOpResourceRsp)JceParser.parse(getBookOpResourceRsp.class, localNovelCmdRsp.data);
        // A non-zero ret, a null parse result, or a missing or empty resource list all end the
        // request with the server status code. The NovelCmdRsp itself was already checked for null
        // above.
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
            // Entries without both a url and a wording are dropped. If every entry is dropped, the
            // message still goes out with an empty array.
            if ((localIPResourceInfoOfBook == null) || (TextUtils.isEmpty(localIPResourceInfoOfBook.url)) || (TextUtils.isEmpty(localIPResourceInfoOfBook.wording))) {
              continue;
            }
            LogUtils.t("NovelEngine", "onBookOpResources bid:" + localBookRequestContext.bookId + " wording:" + localIPResourceInfoOfBook.wording + " open:" + localIPResourceInfoOfBook.open + " url:" + localIPResourceInfoOfBook.url);
            localArrayList.add(localIPResourceInfoOfBook);
          }
          localMessage = Message.obtain();
          localMessage.what = 87;
          localMessage.arg1 = 1;
          // obj is a two-element array holding the filtered resources first and the request
          // context second. The receiver relies on that order.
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
    Object localObject = paramWUPResponseBase.get("stRsp");
    // The instanceof check also rejects a null response field. Commands other than 15 are ignored
    // without any message.
    if (localObject instanceof NovelCmdRsp)
    {
      NovelCmdRsp localNovelCmdRsp = (NovelCmdRsp)localObject;
      if (localNovelCmdRsp.cmd == 15)
      {
        // The parsed result is posted without the null check that handleBookOpResources applies.
        UserChapterReportRsp localUserChapterReportRsp = (UserChapterReportRsp)JceParser.parse(UserChapterReportRsp.class, localNovelCmdRsp.data);
        Message localMessage = Message.obtain();
        localMessage.what = 61;
        localMessage.obj = localUserChapterReportRsp;
        this.handler.sendMessage(localMessage);
      }
    }
  }

  /**
   * Handles a failed request. It first tries to resend from the stored lastRequest, and only when
   * that is not allowed does it tell listeners or the handler, depending on the request type.
   */
  void onWupTaskFailed(WUPRequest paramWUPRequest, int paramInt)
  {
    byte b = paramWUPRequest.getType();
    BookRequestContext localBookRequestContext = (BookRequestContext)paramWUPRequest.getBindObject();
    // error code 2 is never retried; other failures retry until the per-type limit is reached
    boolean bool = false;
    if (paramInt != 2) {
      // getCmdPriority gives the retry limit for the type. With a limit of 2, the request is sent
      // at most three times in total.
      if (localBookRequestContext.retryCount < getCmdPriority(b)) {
        bool = true;
      }
    }
    LogUtils.t("NovelEngine", "doWupTaskFailed type:" + b + ", errCode:" + paramInt + ", bookId:" + localBookRequestContext.bookId + ", canRetry:" + bool + ", reqRetry:" + localBookRequestContext.retryCount);
    if (bool)
    {
      // The count goes up before the resend, and the same context is bound to the new request. A
      // later failure therefore sees the incremented value, which is what bounds the retries.
      localBookRequestContext.retryCount = (1 + localBookRequestContext.retryCount);
      WUPRequest localWUPRequest = buildWupRequest((byte)b, localBookRequestContext.lastRequest);
      localBookRequestContext.sendTime = System.currentTimeMillis();
      localWUPRequest.setBindObject(localBookRequestContext);
      WUPTaskProxy.send(localWUPRequest);
      LogUtils.t("NovelEngine", "doWupTaskFailed retry");
      return;
    }
    Message localMessage;
    switch (b)
    {
    default:
      return;
    case 4:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_OPT_BOOK");
      NovelEvent localNovelEvent2 = new NovelEvent(false, 35);
      localNovelEvent2.requestContext = localBookRequestContext;
      notifyListeners(localNovelEvent2);
      return;
    case 1:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_TOKEN");
      // The pending-token marker is cleared before the failure is posted, so it no longer reads as
      // in progress.
      this.tokenPending = 0;
      localMessage = Message.obtain();
      localMessage.what = 51;
      localMessage.arg1 = 1002;
      localMessage.arg2 = paramInt;
      this.handler.sendMessage(localMessage);
      new QualityReport(this.bookContext.reportTag, 6, ".+").setErrorState(b, paramInt, "WUP_REQUEST_TOKEN");
      return;
    case 16:
      // Type 16 has a second retry path, reached after the general one declines, including for
      // error code 2. It shares retryCount with the general path, so it only sends again while the
      // combined count is below 2.
      if ((hasSpecialFlags(Integer.valueOf(localBookRequestContext.flags))) && (localBookRequestContext.retryCount < 2))
      {
        localBookRequestContext.retryCount = (1 + localBookRequestContext.retryCount);
        WUPRequest localWUPRequest = buildWupRequest((byte)16, localBookRequestContext.lastRequest);
        localBookRequestContext.sendTime = System.currentTimeMillis();
        localWUPRequest.setBindObject(localBookRequestContext);
        WUPTaskProxy.send(localWUPRequest);
        LogUtils.t("NovelEngine", "WUP_REQUEST_UPDATE_CONTENT retry " + localBookRequestContext.retryCount);
        return;
      }
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_UPDATE_CONTENT");
      // This report is only sent for contexts with the special flags, that is, after their own
      // retries are used up.
      if (hasSpecialFlags(Integer.valueOf(localBookRequestContext.flags)))
      {
        new NovelErrorReporter(localBookRequestContext.bookId).setStep(Integer.valueOf(20)).setDetail("err=" + paramInt);
        new QualityReport(this.bookContext.reportTag, 7, localBookRequestContext.bookId).setChapter(Integer.valueOf(localBookRequestContext.chapterId), this.chapterManager).setErrorState(b, paramInt, "WUP_REQUEST_UPDATE_CONTENT").finish("0");
      }
      // Event 3 is sent first and carries requestType. Event 2 follows with the same fields except
      // requestType.
      NovelEvent localNovelEvent13 = new NovelEvent(false, 3);
      localNovelEvent13.flags = localBookRequestContext.flags;
      localNovelEvent13.chapterId = localBookRequestContext.chapterId;
      localNovelEvent13.chapterSerial = localBookRequestContext.chapterSerial;
      localNovelEvent13.bookId = localBookRequestContext.bookId;
      localNovelEvent13.books = localBookRequestContext.books;
      localNovelEvent13.extraInfo = localBookRequestContext.extraInfo;
      localNovelEvent13.requestContext = localBookRequestContext;
      localNovelEvent13.errorCode = paramInt;
      localNovelEvent13.requestType = b;
      notifyListeners(localNovelEvent13);
      NovelEvent localNovelEvent14 = new NovelEvent(false, 2);
      localNovelEvent14.flags = localBookRequestContext.flags;
      localNovelEvent14.chapterId = localBookRequestContext.chapterId;
      localNovelEvent14.chapterSerial = localBookRequestContext.chapterSerial;
      localNovelEvent14.bookId = localBookRequestContext.bookId;
      localNovelEvent14.books = localBookRequestContext.books;
      localNovelEvent14.extraInfo = localBookRequestContext.extraInfo;
      localNovelEvent14.requestContext = localBookRequestContext;
      localNovelEvent14.errorCode = paramInt;
      notifyListeners(localNovelEvent14);
      return;
    case 7:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_OPT_CONF");
      return;
    case 11:
    case 12:
      // Types 11 and 12 share this handling; only the label in the report differs.
      new QualityReport(this.bookContext.reportTag, 6, ".+").setErrorState(b, paramInt, b == 11 ? "WUP_REQUEST_OPT_UPDATE_SORT" : "WUP_REQUEST_OPT_UPDATE_SORT_WITH_SHELF");
      onUpdateSortFailed(b, localBookRequestContext.books);
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_OPT_UPDATE_SORT");
      NovelEvent localNovelEvent12 = new NovelEvent(false, 0);
      localNovelEvent12.errorCode = paramInt;
      notifyListeners(localNovelEvent12);
      return;
    case 17:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_SYS_CONFIG");
      return;
    case 6:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_BOOK_CHAPTER_LIST");
      NovelEvent localNovelEvent10 = new NovelEvent(false, 7);
      localNovelEvent10.bookId = localBookRequestContext.bookId;
      localNovelEvent10.forceRefresh = true;
      localNovelEvent10.errorCode = paramInt;
      notifyListeners(localNovelEvent10);
      NovelEvent localNovelEvent11 = new NovelEvent(false, 6);
      localNovelEvent11.bookId = localBookRequestContext.bookId;
      localNovelEvent11.forceRefresh = true;
      localNovelEvent11.errorCode = paramInt;
      notifyListeners(localNovelEvent11);
      // Failure reports are sent only when the request asked for them through a positive
      // reportFlag. Listeners are notified either way.
      if (localBookRequestContext.reportFlag > 0)
      {
        new NovelErrorReporter(localBookRequestContext.bookId).setStep(Integer.valueOf(17)).setDetail("err=" + paramInt).report("fail");
        new QualityReport(this.bookContext.reportTag, 7, localBookRequestContext.bookId).setErrorState(b, paramInt, "WUP_REQUEST_OPT_CHAPTER_LIST").finish("0");
      }
      return;
    case 14:
      notifyListeners(new NovelEvent(false, 9));
      return;
    case 15:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_DIFF_CHAPTER_LIST");
      // As with the chapter list, reporting depends on reportFlag, but no listener event is sent
      // for this type.
      if (localBookRequestContext.reportFlag > 0)
      {
        new QualityReport(this.bookContext.reportTag, 7, localBookRequestContext.bookId).setErrorState(b, paramInt, "WUP_REQUEST_OPT_DIFF_CHAPTER_LIST").finish("0");
        new NovelErrorReporter(localBookRequestContext.bookId).setStep(Integer.valueOf(23)).setDetail("err=" + paramInt).report("fail");
      }
      return;
    case 2:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_BOOKSHELF");
      new QualityReport(this.bookContext.reportTag, 6, ".+").setErrorState(b, paramInt, "WUP_REQUEST_BOOKSHELF");
      NovelEvent localNovelEvent9 = new NovelEvent(false, 0);
      // The bind object is read again here; it is the same object as localBookRequestContext.
      localNovelEvent9.shelfSource = ((BookRequestContext)paramWUPRequest.getBindObject()).shelfSource;
      localNovelEvent9.errorCode = paramInt;
      notifyListeners(localNovelEvent9);
      return;
    case 8:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_BOOK_BACKUP_SOURCE");
      NovelEvent localNovelEvent8 = new NovelEvent(false, 8);
      localNovelEvent8.bookId = localBookRequestContext.bookId;
      localNovelEvent8.chapterId = localBookRequestContext.chapterId;
      localNovelEvent8.sourceId = localBookRequestContext.sourceId;
      notifyListeners(localNovelEvent8);
      return;
    case 21:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_TXWX_USER_DISCOUNT");
      NovelEvent localNovelEvent1 = new NovelEvent(false, 17);
      localNovelEvent1.bookId = localBookRequestContext.bookId;
      localNovelEvent1.errorCode = paramInt;
      notifyListeners(localNovelEvent1);
      return;
    case 20:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_NOVEL_PAY");
      NovelEvent localNovelEvent3 = new NovelEvent(false, 16);
      localNovelEvent3.bookId = localBookRequestContext.bookId;
      localNovelEvent3.errorCode = paramInt;
      notifyListeners(localNovelEvent3);
      return;
    case 22:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_WX_CHAPS_PAYED");
      NovelErrorReporter localNovelErrorReporter = new NovelErrorReporter(localBookRequestContext.bookId).setStep(Integer.valueOf(11));
      // Error code 1 leaves the reporter without a detail string.
      if (paramInt != 1) {
        localNovelErrorReporter.setDetail("err=" + paramInt);
      }
      NovelEvent localNovelEvent15 = new NovelEvent(false, 19);
      localNovelEvent15.bookId = localBookRequestContext.bookId;
      localNovelEvent15.chapterList = localBookRequestContext.chapterList;
      localNovelEvent15.errorCode = paramInt;
      notifyListeners(localNovelEvent15);
      return;
    case 23:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_USER_PAY_RECORD");
      notifyListeners(new NovelEvent(false, 21));
      notifyListeners(new NovelEvent(false, 22));
      return;
    case 18:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_NOVEL_INFO");
      NovelEvent localNovelEvent6 = new NovelEvent(false, 11);
      localNovelEvent6.books = localBookRequestContext.books;
      localNovelEvent6.infoType = localBookRequestContext.infoType;
      localNovelEvent6.bookId = localBookRequestContext.bookId;
      localNovelEvent6.errorCode = paramInt;
      notifyListeners(localNovelEvent6);
      NovelEvent localNovelEvent7 = new NovelEvent(false, 12);
      localNovelEvent7.books = localBookRequestContext.books;
      localNovelEvent7.infoType = localBookRequestContext.infoType;
      localNovelEvent7.bookId = localBookRequestContext.bookId;
      localNovelEvent7.errorCode = paramInt;
      notifyListeners(localNovelEvent7);
      return;
    case 25:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_MIDAS_CONFIG");
      StatReporter.getInstance().report(58);
      localMessage = Message.obtain();
      localMessage.arg1 = 1;
      localMessage.arg2 = localBookRequestContext.callbackId;
      localMessage.what = 73;
      // The failure is posted with a null first element and an empty second one. callbackId in
      // arg2 lets the receiver match the original caller.
      localMessage.obj = new Object[] { null, "" };
      this.handler.sendMessage(localMessage);
      return;
    case 24:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_WENXUE_ACCOUNT_INFO");
      notifyListeners(new NovelEvent(false, 24));
      notifyListeners(new NovelEvent(false, 25));
      return;
    case 27:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_QUAN_INFO");
      NovelEvent localNovelEvent5 = new NovelEvent(false, 27);
      localNovelEvent5.bookId = localBookRequestContext.bookId;
      notifyListeners(localNovelEvent5);
      return;
    case 28:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_QUAN_POST_INFO");
      NovelEvent localNovelEvent4 = new NovelEvent(false, 28);
      localNovelEvent4.bookId = localBookRequestContext.bookId;
      localNovelEvent4.postInfo = localBookRequestContext.postInfo;
      notifyListeners(localNovelEvent4);
      return;
    case 30:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_AD_POLICY");
      // The key is the bookId followed by the characters \-\d+, unlike the AD_INFO case below,
      // which uses the plain form bookId-chapterSerial, for example 12-3.
      new QualityReport(this.bookContext.reportTag, 8, localBookRequestContext.bookId + "\\-\\d+", false).setErrorState(30, paramInt, "WUP_REQUEST_AD_POLICY").finish("0");
      NovelEvent localNovelEvent27 = new NovelEvent(false, 31);
      localNovelEvent27.errorCode = paramInt;
      notifyListeners(localNovelEvent27);
      return;
    case 31:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_AD_INFO");
      new QualityReport(this.bookContext.reportTag, 8, localBookRequestContext.bookId + "-" + localBookRequestContext.chapterSerial).setErrorState(31, paramInt, "WUP_REQUEST_AD_INFO").finish("0");
      NovelEvent localNovelEvent28 = new NovelEvent(false, 33);
      localNovelEvent28.errorCode = paramInt;
      notifyListeners(localNovelEvent28);
      return;
    case 33:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_GET_SIGN_INFO");
      notifyListeners(new NovelEvent(false, 39));
      notifyListeners(new NovelEvent(false, 38));
      return;
    case 34:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_USERCENTER_DO_SIGN");
      notifyListeners(new NovelEvent(false, 39));
      notifyListeners(new NovelEvent(false, 40));
      return;
    case 36:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_EPUP_URL_N_KEY");
      NovelEvent localNovelEvent26 = new NovelEvent(false, 44);
      localNovelEvent26.extraData = localBookRequestContext.resourceKey;
      localNovelEvent26.bookId = localBookRequestContext.bookId;
      localNovelEvent26.errorCode = paramInt;
      notifyListeners(localNovelEvent26);
      return;
    case 40:
      localMessage = Message.obtain();
      localMessage.arg1 = 0;
      localMessage.arg2 = paramInt;
      localMessage.what = 91;
      // Here callbackId goes in obj, boxed as the first array element, and the error code goes in
      // arg2, unlike the MIDAS case.
      localMessage.obj = new Object[] { localBookRequestContext.callbackId, null };
      this.handler.sendMessage(localMessage);
      return;
    case 41:
      LogUtils.t("NovelEngine", "doWupTaskFailed WUP_REQUEST_OFFLINE_INFO");
      NovelEvent localNovelEvent25 = new NovelEvent(false, 50);
      localNovelEvent25.extraData = localBookRequestContext.resourceKey;
      localNovelEvent25.bookId = localBookRequestContext.bookId;
      localNovelEvent25.errorCode = paramInt;
      notifyListeners(localNovelEvent25);
      return;
    case 37:
      NovelEvent localNovelEvent24 = new NovelEvent(false, 45);
      localNovelEvent24.bookId = localBookRequestContext.bookId;
      localNovelEvent24.errorCode = paramInt;
      // An empty array is sent rather than null, so listeners can read resources without a null
      // check.
      localNovelEvent24.resources = new IPResourceInfoOfBook[0];
      notifyListeners(localNovelEvent24);
      return;
    case 38:
      NovelEvent localNovelEvent23 = new NovelEvent(false, 46);
      localNovelEvent23.bookId = localBookRequestContext.bookId;
      localNovelEvent23.extraData = localBookRequestContext.chapterList;
      notifyListeners(localNovelEvent23);
      return;
    // Only type 39 reaches the shared line below, because every other case returns. A new case
    // placed above this label without a return would also send event 47.
    case 39:
    }
    notifyListeners(new NovelEvent(false, 47));
  }

  /**
   * Token work is posted to the handler instead of running on the caller's thread. The context may
   * be null, as refreshUserToken passes.
   */
  public void requestUserTokenWrapper(BookRequestContext paramBookRequestContext, int paramInt)
  {
    LogUtils.t("NovelEngine", "requestUserTokenWrapper type:" + paramInt);
    Message localMessage = Message.obtain();
    localMessage.what = 81;
    localMessage.obj = paramBookRequestContext;
    localMessage.arg1 = paramInt;
    this.handler.sendMessage(localMessage);
  }

  /**
   * This resends one parked request once the token request has finished. On success, a context
   * without lastRequest is not sent at all. On failure, contexts of type 1 are dropped without any
   * event.
   */
  void notifyPendingTaskToken(BookRequestContext paramBookRequestContext, boolean paramBoolean, Message paramMessage)
  {
    LogUtils.t("NovelEngine", "notifyPendingTaskTokenSucc:" + this.pendingRequests.size() + "|succ:" + paramBoolean);
    if (paramBoolean)
    {
      LogUtils.t("NovelEngine", "pending.reqFromType:" + paramBookRequestContext.reqFromType + ",pending.lastReq:" + (paramBookRequestContext.lastRequest != null ? paramBookRequestContext.lastRequest.toString() : "is fuck null"));
      UserID localUserID = new UserID(token);
      if (paramBookRequestContext.lastRequest != null)
      {
        // resend the pending request with the new token
        paramBookRequestContext.lastRequest.userId = localUserID;
        // The request type is narrowed to a byte. The types handled in onWupTaskFailed all fit in
        // that range.
        WUPRequest localWUPRequest = buildWupRequest((byte)paramBookRequestContext.reqFromType, paramBookRequestContext.lastRequest);
        paramBookRequestContext.sendTime = System.currentTimeMillis();
        paramBookRequestContext.token = token;
        localWUPRequest.setBindObject(paramBookRequestContext);
        WUPTaskProxy.send(localWUPRequest);
      }
      LogUtils.t("NovelEngine", "WUPTaskProxy send:" + paramBookRequestContext.reqFromType);
    }
    else if (paramBookRequestContext.reqFromType != 1)
    {
      WUPRequest localWUPRequest = buildWupRequest((byte)paramBookRequestContext.reqFromType, paramBookRequestContext.lastRequest);
      localWUPRequest.setBindObject(paramBookRequestContext);
      paramBookRequestContext.traceLog.add(DebugFormat.callerStack(1));
      // Error code 3 is not 2, so onWupTaskFailed may still resend the request here if its
      // retryCount is below the per-type limit. Listeners only see the failure once that limit is
      // reached.
      onWupTaskFailed(localWUPRequest, 3);
    }
  }

  public void notifyListeners(NovelEvent paramNovelEvent)
  {
    LogUtils.t("NovelEngine", "notifyNovelDataListener:" + paramNovelEvent.eventType + ", inside:" + paramNovelEvent.inside);
    if ((this.listeners != null) && (this.listeners.size() > 0))
    {
      // Listeners are called on a snapshot array, so a listener may add or remove listeners during
      // dispatch without disturbing this loop. Null entries are skipped.
      AdCallback[] arrayOfAdCallback = (AdCallback[])this.listeners.toArray(new AdCallback[this.listeners.size()]);
      int i = arrayOfAdCallback.length;
      for (int j = 0; j < i; j++)
      {
        AdCallback localAdCallback = arrayOfAdCallback[j];
        if (localAdCallback != null)
        {
          LogUtils.t("NovelEngine", "listener:" + localAdCallback.toString());
          localAdCallback.onNovelEvent(paramNovelEvent);
        }
      }
    }
  }

  public void addListener(AdCallback paramAdCallback)
  {
    // Null and duplicate listeners are ignored. Nothing is added while the listener list itself is
    // null.
    if ((this.listeners != null) && (paramAdCallback != null) && (!this.listeners.contains(paramAdCallback))) {
      this.listeners.add(paramAdCallback);
    }
  }

  public void refreshUserToken(boolean paramBoolean)
  {
    // The stored token is cleared before the new request is posted, so the request does not reuse
    // the old value.
    this.bookContext.tokenStore.setToken("");
    requestUserTokenWrapper(null, 1000);
  }

  void notifyAllPendingTasks(boolean paramBoolean, Message paramMessage)
  {
    LogUtils.t("NovelEngine", "notifyPendingTasksTokenSucc:" + this.pendingRequests.size() + "|succ:" + paramBoolean);
    // Each non-null context is removed through the iterator after it is handled. Null entries are
    // skipped by the continue and stay in the list.
    Iterator localIterator = this.pendingRequests.iterator();
    while (localIterator.hasNext())
    {
      BookRequestContext localBookRequestContext = (BookRequestContext)localIterator.next();
      if (localBookRequestContext == null) {
        continue;
      }
      LogUtils.t("NovelEngine", "pending type:" + localBookRequestContext.reqFromType);
      notifyPendingTaskToken(localBookRequestContext, paramBoolean, paramMessage);
      localIterator.remove();
    }
  }
}
