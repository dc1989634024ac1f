/*
 * A plain mutable holder, one per request, whose public fields are grouped by request kind: token,
 * content, chapter list and payment. Fields a request does not use keep the Java defaults of zero,
 * false or null. The one exception is traces, which starts as an empty list.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.os.Bundle;

import com.tencent.mtt.external.novel.base.MTT.Anchor;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.engine.callback.ChapterCallback;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.RequestExtra;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * The values of one engine request, bound to its WUP request so that the reply handlers, the
 * resend after a token and the failure path read them back.
 */
public class BookRequestContext {
	public String bookId;
	public String token;
	public long startTime;
	// server command id
	public int cmdId;
	// the command as sent, resent after a token or on retry
	public NovelCmdReq cmdReq;
	public int retryCount;
	/**
	 * Created with the object, so callers can add to it without checking for null.
	 */
	public ArrayList<Object> traces = new ArrayList<Object>();
	public int cpId;
	/**
	 * A boxed array, so single entries can be null.
	 */
	public Integer[] cpIdArray;

	// token request
	// WUP type of the request waiting for the token
	public int reqFromType;
	public boolean waitingToken;
	public String loginName;
	public String guid;
	public int accountType;

	// tags the caller gave the request, handed back with its events
	public int callbackId;
	public int callbackArg;
	public int extraData;
	public int resourceKey;
	public int infoType;

	// content
	public int serialId;
	public ArrayList<Integer> reqConList;
	// content request code (101, 102, 109 ...)
	public int flags;
	public int moreSeq;
	public int contentType;
	public String requestReason;
	public boolean offline;
	public boolean thunder;
	public int contentOffline;
	public ArrayList<BookCacheInfo> cacheList;
	public RequestExtra extra;
	public Bundle extras;
	public int reportMode;
	public int returnId;
	public int contentCount;
	public int source;
	public int start;
	public int limit;
	public int chapterSerial;
	public ArrayList<NovelBookInfo> books;

	// chapter list
	public NovelBookInfo book;
	public String bookName;
	public int bookSource;
	public ArrayList<ChapterInfo> chapters;
	public ArrayList<Anchor> anchors;
	public boolean fullUpdate;
	public int updateLevel;
	public boolean nonTxtSource;
	public int curSerialId;
	public long cookie;
	public int count;
	public boolean reverseOrder;
	/**
	 * The ChapterCallback receives a CallbackResult; NovelContentStore.saveChapters reports code 0
	 * through it.
	 */
	public ChapterCallback callback;
	public boolean isLocalData;
	public boolean chapterListReady;
	public Stack<Integer> serialStack;

	// payment
	public String chapterList;
	/**
	 * Boxed, so it can be null, unlike the primitive numeric fields around it.
	 */
	public Integer price;
	public Map<Integer, Integer> chapterPrices;
	public Map<Integer, Integer> quanMap;
	public int purchaseType;
	public int reqKey;
	public boolean payUser;
	public boolean followed;

	public int optType;
	public boolean userRequest;
	public Map<Integer, Integer> postKey;
	public boolean bookAd;
	public int shelfSource;
}
