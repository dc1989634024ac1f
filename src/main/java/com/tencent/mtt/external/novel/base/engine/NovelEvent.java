/*
 * A plain holder that the engine fills and passes to onNovelEvent. Listeners read only the fields
 * their event type sets, so most fields stay at Java defaults. NovelDataManager reads type 1 (data
 * is a GetShelfDataRsp), type 4 (data is an OptContentRsp, with requestContext), type 18 (data is
 * a list of ChapPayInfo, with bookId) and type 48 (the chapters of bindObj).
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * One result the engine hands to its listeners: the event type, whether the request succeeded,
 * the parsed reply in data and the request values the listeners match it by.
 */
public class NovelEvent {
	public int type;
	public boolean success;
	public Object data;
	public String bookId;
	public int userCpId;
	public Integer[] cpIdArray;
	/**
	 * On type 4, NovelDataManager fills in its book when it arrives without one, and the filled
	 * book stays on this shared object.
	 */
	public BookRequestContext requestContext;
	public int requestCode;
	public int errorCode;
	public int requestType;
	// the content request's code (101, 102, 109 ...)
	public int flags;
	// the tag the caller gave the request
	public int extraData;
	public int infoType;
	public int requestArg;
	public int subType;
	public int arg1;
	public int arg2;
	public String tag;
	public boolean inside;

	// chapter lists
	public ArrayList<ChapterInfo> chapters;
	public boolean fromNetwork;
	public BookRequestContext bindObj;
	public int lastChapterId;
	public int lastContentId;
	public int lastSerialId;
	public int chapterCount;
	public int curSerialId;
	public boolean flagged;
	public boolean forceRefresh;
	public int spec;
	public int keyId;
	public Stack<Integer> remaining;
	public int currentSeq;

	// content
	public int source;
	public int startIndex;
	public int limit;
	public boolean offline;
	public boolean finished;
	public boolean thunder;
	public int chapterId;
	public int chapterSerial;
	public int serialCount;

	public boolean backupOption;
	public Map<Integer, Integer> postKey;
	public boolean bookAd;
	public ArrayList<NovelBookInfo> books;
	public int shelfSource;

	/**
	 * Only success and type are set here; every other field starts as 0, false or null until the
	 * sender fills it.
	 */
	public NovelEvent(boolean success, int type) {
		this.success = success;
		this.type = type;
	}
}
