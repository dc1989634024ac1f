/*
 * Tracks reader ad data on two levels: per-ad display records (NovelAdInfo), which are loaded
 * lazily from host.adStore and indexed by expose URL, and per-book ad policies, which split
 * chapters into AdSlots holding AdUnits. getContentAds drives the requests. It asks for a book's
 * policy once, then asks for ad info per chapter, throttled by BookPolicy.nextRequestTime.
 * onNovelEvent takes the responses, builds policies, fills slots and saves banners. At display
 * time, canShow, showCurAd and nextAdText pick a unit by checking its NovelAdInfo show count and
 * validity window, and recordAdShow counts a display and queues an exposure task.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.account.UserSwitchListener;
import com.tencent.mtt.base.download.Downloader;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.external.novel.base.MTT.getContentBannerPolicyRsp;
import com.tencent.mtt.external.novel.base.MTT.getShelfOPBannerRsp;
import com.tencent.mtt.external.novel.base.MTT.stShelfBanner;
import com.tencent.mtt.external.novel.base.model.NovelAdInfo;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * 阅读器广告相关数据管理
 *
 */
public class NovelAdDataManager implements UserSwitchListener, TaskObserver, AdCallback {
    /**
     * 主要数据
     */
    NovelContext host;
    /**
     * False until getAdList loads from the store. onUserSwitch sets it back to false, so the next
     * getAdList call reloads.
     */
    public boolean dataLoaded = false;
    /**
     * Replaced as a whole by loadAll on each reload. It holds every stored record, not only those
     * of the current book.
     */
    ArrayList<NovelAdInfo> shelfAds = new ArrayList<NovelAdInfo>();	//正文广告数据列表
    /**
     * Index of shelfAds by exposeUrl. Records with an empty URL are left out. saveBanner and
     * removeAd update this map and the list together to keep them in step.
     */
    HashMap<String, NovelAdInfo> adInfoMap = new HashMap<String, NovelAdInfo>();

    /**
     * (正文)广告策略相关
     */
    private Map<String, Boolean> policyResults = new HashMap<String, Boolean>();   // 所有书的广告策略结果：new Map<Bookid, 是否有广告>
    /**
     * A book stays here from its policy request until an event of type 31 or 33 for it arrives,
     * which stops getContentAds from sending duplicate policy requests.
     */
    private Map<String, Boolean> policyRequesting = new HashMap<String, Boolean>();// 正在请求广告策略的书籍
    /**
     * Holds only books whose policy response had ret 0 and type 1 or 2.
     */
    private Map<String, BookPolicy> policyMap = new HashMap<String, BookPolicy>();  // 每本书的广告策略：new Map<BookId, BookPolicy>

    public NovelAdDataManager(NovelContext ctx) {
        host = ctx;

        // 监听帐号切换事件
        AccountManager.getInstance().addUserSwitchListener(this);
        // Registers with the same engine that requestAdInfo and requestAdPolicy call, so
        // onNovelEvent can handle the results.
        host.getEngine().addListener(this);
    }

    // private methods

    /**
     * 获取离当前时间最久的广告记录
     */
    private NovelAdInfo findOldestAd() {
        // Linear scan for the smallest updateTime. The strict comparison keeps the earlier element
        // on ties, so for times 500, 300, 300 the first 300 entry wins. Returns null only on an
        // empty list.
        NovelAdInfo retInfo = null;

        // May trigger the lazy load from the store.
        ArrayList<NovelAdInfo> adList = getAdList();
        for (NovelAdInfo adInfo : adList) {
            if (null == retInfo || retInfo.updateTime > adInfo.updateTime)
                retInfo = adInfo;
        }

        return retInfo;
    }

    /**
     * 删除指定的广告数据
     */
    private void removeAd(NovelAdInfo adInfo) {
        // An empty list or a null argument returns before the store is touched.
        final ArrayList<NovelAdInfo> adList = getAdList();
        if (0 == adList.size() || null == adInfo) {
            return;
        }

        // Drops the index entry first; the list scan below then removes only the first entry with
        // the same URL.
        adInfoMap.remove(adInfo.exposeUrl);

        // Removing through the iterator keeps the loop valid, and the break stops after one match.
        final Iterator<NovelAdInfo> it = adList.iterator();
        while (null != it && it.hasNext()) {
            NovelAdInfo info = it.next();
            if (null != info && !TextUtils.isEmpty(info.exposeUrl) && info.exposeUrl.equals(adInfo.exposeUrl)) {
                it.remove();
                break;
            }
        }

        // The store record is deleted even when no list entry matched.
        host.adStore.delete(adInfo);
    }

    /**
     * 获取广告记录的数量
     */
    private int adCount() {
        return getAdList().size();
    }

    /**
     * 获取当前章节的广告策略，仅在本章广告已就绪时返回非空，
     * 否则按需发起广告策略或广告信息的请求
     */
    public BookPolicy getContentAds(int chapter, String bookId) {
        // The branches are checked in this order: a cached negative policy result, a local book, a
        // ready policy, a policy not yet requested, a policy request still pending. Only the early
        // return for a slot that already has units hands back a policy; every other path returns
        // null.
        LogUtils.t("NovelAdDataManager", "getContentAds readSerialId:" + chapter);
        BookPolicy policy = null;
        // The report key is bookId and chapter joined by a dash, for example "b1-12". Some
        // branches finish it with "0", and others only attach an error_detail variant.
        QualityReport report = new QualityReport(host.reportTag, 8, bookId + "-" + chapter).start(bookId, chapter);
        // A book stored as false, because its ret was not 0 or its type was unsupported, is not
        // asked again until reset clears policyResults.
        if (policyResults.containsKey(bookId) && !policyResults.get(bookId)) {
            report.setErrorCode("10").finish("0");
        } else if (NovelBookInfo.isLocalBookId(bookId)) {
            // 此类书籍不获取广告
        } else {
            LogUtils.t("NovelAdDataManager", "getContentAds support map!");
            if (policyMap.containsKey(bookId) && null != policyMap.get(bookId)) {
                LogUtils.t("NovelAdDataManager", "getContentAds policy ready");
                policy = policyMap.get(bookId);
                // 检查当前策略下是否有可用广告
                if (!policy.hasAds()) {
                    // 是否到时间请求新的广告数据
                    long curRealTime = SystemClock.elapsedRealtime();
                    // elapsedRealtime() is monotonic, so changing the wall clock does not shift
                    // this throttle. For example, a request at 1,000,000 ms blocks the next one
                    // until 1,600,000 ms, unless onNovelEvent pulls nextRequestTime back to now.
                    if (curRealTime >= policy.nextRequestTime) {
                        report.putErrorVariant("error_detail", "15", "adinfo1");
                        // bookAd is true only for type 1. onNovelEvent reads event.bookAd to
                        // decide whether banners go to every slot or only to this chapter's slot.
                        requestAdInfo(bookId, policy.type == 1? true: false, chapter);
                        // Marks the slot as having a request in flight. onNovelEvent clears the flag
                        // when units arrive, so the GET check below does not send a duplicate
                        // request.
                        policy.slotState(chapter, BookPolicy.REQ_STATE_SET, true);
                        policy.nextRequestTime = SystemClock.elapsedRealtime() + 10 * 60 * 1000; // 10分钟后才能请求
                    } else {
                        LogUtils.t("NovelAdDataManager", "getContentAds \u5e7f\u544a\u90fd\u5931\u6548\u4e86\uff0c\u4f46\u8fd8\u6ca1\u5230\u53ef\u4ee5\u91cd\u65b0\u8bf7\u6c42\u7684\u65f6\u95f4");
                        report.setErrorCode("19").setErrorDetail("due_"
                                + (policy.nextRequestTime - SystemClock.elapsedRealtime())).finish("0");
                    }
                } else {
                    // hasAds found a showable unit somewhere in the book, but this chapter may
                    // still fall outside every slot.
                    if (policy.hasSlot(chapter)) {
                        // TEST is true once the covering slot has a units list, even an empty one.
                        // The caller then goes on to canShow and getAdTexts.
                        if (policy.slotState(chapter, BookPolicy.REQ_STATE_TEST, false)) {
                            return policy;
                        } else if (!policy.slotState(chapter, BookPolicy.REQ_STATE_GET, false)) {
                            report.putErrorVariant("error_detail", "15", "adinfo2");
                            requestAdInfo(bookId, policy.type == 1? true: false, chapter);
                            policy.slotState(chapter, BookPolicy.REQ_STATE_SET, true);
                        } else {
                            LogUtils.t("NovelAdDataManager", "getContentAds \u672c\u7ae0\u5e7f\u544a\u5c1a\u5728\u8bf7\u6c42\u4e2d serialId=" + chapter);
                            report.putErrorVariant("error_detail", "15", "adinfo3");
                        }
                    } else {
                        LogUtils.t("NovelAdDataManager", "getContentAds \u8fd9\u4e00\u7ae0\u4f3c\u4e4e\u5c31\u6ca1\u6709\u5e7f\u544a serialId=" + chapter);
                        report.setErrorCode("20").finish("0");
                    }
                }
                // Clearing the policy makes sure callers get null while data is still pending or
                // missing.
                policy = null;
            } else if (!policyRequesting.containsKey(bookId)) {
                report.putErrorVariant("error_detail", "15", "policy1");
                // Marked before the request, so later calls made while it is pending take the
                // policy2 branch.
                policyRequesting.put(bookId, true);
                LogUtils.t("NovelAdDataManager", "getContentAds policy -> should req");
                requestAdPolicy(bookId);
            } else {
                LogUtils.t("NovelAdDataManager", "getContentAds policy already requesting");
                report.putErrorVariant("error_detail", "15", "policy2");
            }
        }

        return policy;
    }

    /**
     * 查找指定章节中与曝光地址对应的广告副本
     */
    public AdUnit getExposeAd(String bookId, int chapter, String exposeUrl) {
        // The unit comes back as a copy from findUnit, so changes the caller makes don't touch
        // slot state. Returns null when there is no policy, no covering slot or no URL match.
        BookPolicy policy = policyMap.get(bookId);
        if (null != policy) {
            AdSlot slot = policy.findSlot(chapter);
            if (null != slot) {
                return slot.findUnit(exposeUrl);
            }
        }
        return null;
    }

    /**
     * 按曝光地址获取广告记录
     */
    public NovelAdInfo getAdInfo(String url) {
        // Doesn't call getAdList, so it sees only what the map holds: nothing before the first
        // load, and the old contents after onUserSwitch until getAdList runs again.
        return adInfoMap.get(url);
    }

    /**
     * 外部访问广告的方法，首次访问时从存储加载
     */
    public ArrayList<NovelAdInfo> getAdList() {
        // A reload replaces the list and rebuilds the index from scratch, dropping any entry not
        // in the store.
        if (!dataLoaded) {
            shelfAds = host.adStore.loadAll();
            adInfoMap.clear();
            for (NovelAdInfo info : shelfAds) {
                if (!TextUtils.isEmpty(info.exposeUrl)) {
                    adInfoMap.put(info.exposeUrl, info);
                }
            }
            dataLoaded = true;
        }
        return shelfAds;
    }

    /**
     * 保存广告信息
     *
     * @param banner 广告数据
     */
    public void saveBanner(stShelfBanner banner) {
        // The expose URL is the key, so banners without one are ignored.
        if (null != banner && !TextUtils.isEmpty(banner.exposeUrl)) {
            NovelAdInfo adInfo = getAdInfo(banner.exposeUrl);
            if (null == adInfo) {
                // 本地没有缓存广告信息，则新建缓存广告信息
                adInfo = new NovelAdInfo();
                adInfo.exposeUrl = banner.exposeUrl;
                adInfo.bannerId = banner.bannerId;
                adInfo.validSeconds = banner.validSeconds;
                // Keeps the display budget at least 1: a showTimes of 0 or -2 gives 1, and 3 gives
                // 3.
                adInfo.maxShowTimes = banner.showTimes > 0 ? banner.showTimes : 1;
                // Validity is measured from this wall-clock time. With validSeconds 3600 saved at
                // time T, canShowAd accepts the ad until just before T + 3,600,000 ms.
                adInfo.updateTime = System.currentTimeMillis();
                adInfo.showTimes = 0;

                // 新建广告信息
                getAdList().add(adInfo);
                adInfoMap.put(adInfo.exposeUrl, adInfo);
                host.adStore.insert(adInfo);

                // 如果广告超过100条,删除离当前时间最久的一条广告信息
                if (adCount() > 100) {
                    NovelAdInfo deleteAdInfo = findOldestAd();
                    if (null != deleteAdInfo)
                        removeAd(deleteAdInfo);
                }
            } else {
                // 已经存在广告，则更新广告信息
                adInfo.maxShowTimes = banner.showTimes > 0 ? banner.showTimes : 1;
                // A banner delivered again gets a fresh budget and window, because showTimes goes
                // back to 0 and updateTime to now.
                adInfo.updateTime = System.currentTimeMillis();
                adInfo.validSeconds = banner.validSeconds;
                adInfo.bannerId = banner.bannerId;
                adInfo.showTimes = 0;
                host.adStore.update(adInfo);
            }
        }
    }

    /**
     * 处理广告策略与广告信息的请求结果
     */
    @Override
    public void onNovelEvent(NovelEvent event) {
        // 策略数据事件
        if(31 == event.type) {
            LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_POLICY");
            // Failed events or other data types leave policyResults untouched. The book is still
            // removed from policyRequesting below, so the next getContentAds asks again.
            if(event.success && event.data instanceof getContentBannerPolicyRsp) {
                // 广告策略请求成功
                getContentBannerPolicyRsp rsp = (getContentBannerPolicyRsp)event.data;
                if (0 != rsp.ret) {
                    // 策略请求成功，但是策略数据返回后出错
                    new QualityReport(host.reportTag, 8, event.bookId + "\\-\\d+", false).
                            setErrorCode("12").setErrorDetail("iRet=" + rsp.ret).finish("0");
                    policyResults.put(event.bookId, false);
                } else if (rsp.type == 1 || rsp.type == 2) {
                    // 有类型为1或2的有效广告策略
                    BookPolicy policy = new BookPolicy(event.bookId, rsp.type, rsp.ranges, rsp.interval);
                    // Replaces any earlier policy for the book, along with its slots and units.
                    policyMap.put(event.bookId, policy);
                    policyResults.put(event.bookId, true);
                } else {
                    // 没有有效的广告策略
                    policyResults.put(event.bookId, false);
                }
            }
            // Cleared on every type-31 event, whatever the outcome.
            policyRequesting.remove(event.bookId);
        }
        // 广告信息事件
        else if(33 == event.type) {
            LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO bookId:" + event.bookId
                    + ", mBookAdPolicyReqIngMap:" + policyRequesting.toString());
            String adListBookId = event.bookId;
            BookPolicy bookPolicy = null;
            // The book is also cleared from the policy-pending set here.
            policyRequesting.remove(adListBookId);
            if (event.success && event.data instanceof getShelfOPBannerRsp) {
                getShelfOPBannerRsp rsp = (getShelfOPBannerRsp) event.data;
                ArrayList<stShelfBanner> banners = rsp.banners;
                // 更新内存数据和dbcache
                LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO step 2.1");
                // Only ret 0 with at least one banner fills slots. Every other case is reported
                // with code 13, and the throttle check below still runs.
                if (0 == rsp.ret && null != banners && banners.size() > 0) {
                    LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO ads:" + banners);
                    BookPolicy policy = policyMap.get(event.bookId);
                    // This happens, for example, when reset cleared policyMap while the request
                    // was in flight. Returning here also skips the nextRequestTime update below.
                    if (null == policy) {
                        new QualityReport(host.reportTag, 8, event.bookId + "-" + event.chapterId).
                                       setErrorCode("14").setErrorDetail("adstruct").finish("0");
                        return;
                    }
                    LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO callBack.bookAd:" + event.bookAd);

                    // When true, each valid banner goes into every slot of the book. When false,
                    // banners go only into the slot covering event.chapterId.
                    if (event.bookAd) {
                        for (stShelfBanner banner : banners) {
                            // Banners with validSeconds of 0 or less are neither added to slots
                            // nor saved.
                            if (null == banner || banner.validSeconds <= 0) {
                                // 广告数据为空, 广告失效
                            } else {
                                // 将广告信息添加到所属策略的所有广告位中
                                for (AdSlot slot : policy.slots) {
                                    // addUnit skips units equal to an existing one, so the same
                                    // banner delivered twice is not duplicated in a slot.
                                    slot.addUnit(banner.pageId, banner.exposeUrl, banner.text, banner.link, banner.download, banner.showTimes);
                                    // 结束本章广告请求状态
                                    slot.adReady = false;
                                }
                                // 添加或更新广告数据
                                saveBanner(banner);
                            }
                        }
                    } else {
                        // 只添加到当前章节的广告位
                        LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO step 2.2");
                        // No slot covers the chapter, so the banners are dropped and the case is
                        // reported.
                        AdSlot curSlot = policy.findSlot(event.chapterId);
                        if (null == curSlot) {
                            new QualityReport(host.reportTag, 8, event.bookId + "-" + event.chapterId).
                                    setErrorCode("14").setErrorDetail("chpunit").finish("0");
                            return;
                        }
                        LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO step 2.3");
                        for (stShelfBanner banner : banners) {
                            if (null == banner || banner.validSeconds <= 0) {
                            } else {
                                curSlot.addUnit(banner.pageId, banner.exposeUrl, banner.text, banner.link, banner.download, banner.showTimes);
                                // 结束本章广告请求状态
                                curSlot.adReady = false;
                                saveBanner(banner);
                            }
                        }
                    }
                } else {
                    new QualityReport(host.reportTag, 8, event.bookId + "-" + event.chapterId).
                            setErrorCode("13").setErrorDetail("iRet=" + rsp.ret).finish("0");
                }

                // hasAds also prunes expired units through canShowAd. If ads remain,
                // nextRequestTime is set to now, so a fresh request is allowed as soon as they run
                // out. Otherwise the wait set in getContentAds stays.
                bookPolicy = policyMap.get(event.bookId);
                if (null != bookPolicy && bookPolicy.hasAds()) {
                    // 有广告，重置计时
                    LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO \u6536\u5230\u4e86\u6709\u6548\u7684\u5e7f\u544a");
                    bookPolicy.nextRequestTime = SystemClock.elapsedRealtime();
                } else {
                    LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO \u6ca1\u6709\u6536\u5230\u7684\u6709\u6548\u7684\u5e7f\u544a");
                }
            } else {
                LogUtils.t("NovelAdDataManager", "TYPE_NOVEL_GET_AD_INFO failed ad");
                bookPolicy = policyMap.get(event.bookId);
                if (null != bookPolicy) {
                    // 允许立即重新请求广告
                    bookPolicy.nextRequestTime = SystemClock.elapsedRealtime();
                }
            }

        }
    }

    /**
     * 更新广告信息
     */
    public void saveAdInfo(NovelAdInfo adInfo) {
        // Only persists the record. The list and the index already hold this same object.
        host.adStore.update(adInfo);
    }

    /**
     * 请求广告数据
     *
     * @param bookId 书籍ID
     */
    public void requestAdInfo(String bookId, boolean bookAd, int chapterId) {
        LogUtils.t("NovelAdDataManager", "requestNovelAdInfo bookId:" + bookId);
        // Local books get no request, matching the check in getContentAds.
        if (NovelBookInfo.isLocalBookId(bookId)) {
        } else {
            host.getEngine().requestBookAdInfo(bookId, bookAd, chapterId);
        }
    }

    /**
     * 上报广告展示
     */
    public void recordAdShow(String exposeUrl) {
        // Counts only while showTimes is below maxShowTimes. With a maximum of 2, the first two
        // calls raise the count to 1 and 2 and send exposures, and a third call does nothing. An
        // unknown URL is ignored.
        NovelAdInfo info = getAdInfo(exposeUrl);
        if (null != info && info.showTimes < info.maxShowTimes) {
            // 更新广告展示次数并保存
            info.showTimes += 1;
            info.showFlag = 1;
            // This manager is passed to the task, and its task callbacks below only log the
            // status.
            AdExposureTask task = new AdExposureTask(info.exposeUrl, this);
            Downloader.getInstance().addTask(task);
            LogUtils.t("NovelAdDataManager", "updateNovelAdInfo ad_is_show novel_ad_showtimes = " + info.showTimes);
            // The count in memory is already raised, and this line writes it to the store.
            saveAdInfo(info);
        }
    }

    /**
     * 请求广告策略数据
     */
    public void requestAdPolicy(String bookId) {
        LogUtils.t("NovelAdDataManager", "requestNovelAdPolicyInfo bookId:" + bookId);
        if (NovelBookInfo.isLocalBookId(bookId)) {
        } else {
            host.getEngine().requestBookAdPolicyInfo(bookId);
        }
    }

    /**
     * 重置策略信息
     */
    public void reset(String bookId) {
        // Clears policy state for every book, so each book's policy is requested afresh on its
        // next getContentAds. Ad records in the list and store are kept.
        policyResults.clear();
        policyRequesting.clear();
        policyMap.clear();
    }

    // 内部类
    // ------->>>>>

    /**
     * 广告单位
     */
    public static class AdUnit {
        public String exposeUrl;    // 用作上报的地址
        public String text;         // 广告文字
        public String link;         // 广告跳转链接
        public boolean download;    // 是否为下载任务
        /**
         * showCurAd sets this to false for a unit that can't be shown. Copies made by findUnit
         * start out true.
         */
        public boolean enabled = true; // 失效时置为false
        public String pageId;

        /**
         * enabled is not a parameter, so each new unit starts enabled.
         */
        public AdUnit(String pageId, String exposeUrl, String text, String link, boolean download) {
            this.exposeUrl = exposeUrl;
            this.text = text;
            this.link = link;
            this.download = download;
            this.pageId = pageId;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == this) return true;
            if(null == obj || !(obj instanceof AdUnit)) return false;
            AdUnit unit = (AdUnit)obj;
            // enabled is part of equality. After showCurAd disables a unit, a redelivered banner
            // with the same content no longer matches it, so addUnit adds it again as a new
            // enabled unit.
            return enabled == unit.enabled &&
                    StringUtils.isStringEqual(text, unit.text) &&
                    StringUtils.isStringEqual(pageId, unit.pageId) &&
                    download == unit.download &&
                    StringUtils.isStringEqual(link, unit.link) &&
                    StringUtils.isStringEqual(exposeUrl, unit.exposeUrl);
        }

        @Override
        public String toString() {
            // The identity hash tells apart units with equal content in logs.
            return "NovelAdUnit@" + Integer.toHexString(hashCode()) + ":" +
                    Arrays.deepToString(new Object[]{enabled, text, pageId, download, link, exposeUrl});
        }
    }

    /**
     * 广告位
     */
    public class AdSlot {
        /**
         * Inclusive chapter range; findSlot matches chapters with start <= chapter <= end.
         */
        public int startSerial, endSerial;  // 作用范围
        /**
         * Null until the first addUnit. slotState TEST counts any non-null list as ready, even one
         * canShowAd has emptied.
         */
        public ArrayList<AdUnit> units = null;

        /**
         * Index shared by showCurAd and nextAdText. It wraps to 0 once it reaches units.size().
         */
        public int cursor = 0;  // 广告展示游标
        /**
         * Set to true through slotState SET when getContentAds sends a request for this slot.
         * onNovelEvent sets it to false when units arrive.
         */
        public boolean adReady = false;
        /**
         * showCurAd sets this to false when no unit qualifies. Nothing in this file sets it back
         * to true; a new BookPolicy creates new slots instead.
         */
        public boolean enabled = true;

        public AdSlot(int start, int end) {
            startSerial = start;
            endSerial = end;
        }

        /**
         * 通过链接寻找广告
         */
        public AdUnit findUnit(String url) {
            // The first URL match wins, whether the unit is enabled or not, and a copy is
            // returned.
            if(null == units || TextUtils.isEmpty(url)) return null;
            for(AdUnit unit : units) {
                if(url.equals(unit.exposeUrl)) {
                    // 返回一个副本
                    return new AdUnit(unit.pageId, unit.exposeUrl, unit.text, unit.link, unit.download);
                }
            }
            return null;
        }

        /**
         * showtime is only logged. The display limit comes from the NovelAdInfo that saveBanner
         * stores.
         */
        public void addUnit(String pageId, String exposeUrl, String text, String link, boolean download, int showtime) {
            LogUtils.t("NovelAdDataManager", "exposeUrl:" + exposeUrl + ", text:" + text + ", link:" + link + ", download:" + download + ", showTime:" + showtime);
            if (null == units) {
                units = new ArrayList<AdUnit>();
            }
            AdUnit unit = new AdUnit(pageId, exposeUrl, text, link, download);
            boolean repeat = false;
            for(AdUnit existing : units) {
                if(existing.equals(unit)) {
                    repeat = true;
                    break;
                }
            }
            if(!repeat) units.add(unit);
        }

        /**
         * Returns true at the first showable unit. Every unit checked before it that fails is
         * removed from the list: null, disabled, empty URL, no record, budget used up or expired.
         * Units after the first showable one are not checked.
         */
        public boolean canShowAd() {
            LogUtils.t("NovelAdDataManager", "canShowAd allCanShow:" + enabled + ", curAdCursor:" + cursor);
            if (!enabled) return false;
            if (null == units) return false;
            Iterator<AdUnit> it = units.iterator();
            while(it.hasNext()) {
                AdUnit unit = it.next();
                if(null != unit && unit.enabled) {
                    String exposeUrl = unit.exposeUrl;
                    LogUtils.t("NovelAdDataManager", "canShowAd exposeUrl:" + exposeUrl);
                    if ((!TextUtils.isEmpty(exposeUrl))) {
                        NovelAdInfo novelAdInfo = getAdInfo(exposeUrl);
                        LogUtils.t("NovelAdDataManager", "canShowAd novelAdInfo:" + novelAdInfo);
                        if (novelAdInfo != null) {
                            boolean canShow = novelAdInfo.showTimes < novelAdInfo.maxShowTimes;
                            if (canShow) {
                                // The check is strict, so with validSeconds 60 and updateTime T
                                // the unit passes at T+59,999 and fails at T+60,000. Multiplying
                                // by 1000L keeps values such as 3,000,000 seconds from overflowing
                                // int.
                                canShow = System.currentTimeMillis() - novelAdInfo.updateTime < novelAdInfo.validSeconds * 1000L;
                            }
                            if (canShow) {
                                LogUtils.t("NovelAdDataManager", "canShowAd \u5305\u542b\u53ef\u4ee5\u663e\u793a\u7684\u5e7f\u544a: " + unit);
                                return canShow;
                            }
                        }
                    }
                }

                // 广告已经失效，清除广告数据
                LogUtils.t("NovelAdDataManager", "canShowAd \u5e7f\u544a\u5df2\u5931\u6548: " + unit);
                // Removal shifts later units down, and cursor is not adjusted, so it may then
                // point at a different unit.
                it.remove();
            }

            return false;
        }

        public boolean covers(AdSlot slot) {
            // Inclusive containment. findSlot passes a one-chapter slot, so this reduces to a
            // range check on the chapter.
            return startSerial <= slot.startSerial && slot.endSerial <= endSerial;
        }

        /**
         * Starts at cursor and tries at most units.size() positions, wrapping around. On success
         * it returns true with cursor left on that unit, so nextAdText returns it. For example,
         * with 3 units, cursor 2 and unit 2 expired: unit 2 is disabled, cursor goes to 0, and if
         * unit 0 is showable the result is true.
         */
        public boolean showCurAd() {
            LogUtils.t("NovelAdDataManager", "showCurAd allCanShow:" + enabled + ", curAdCursor:" + cursor);
            if(!enabled) return false;
            if (null == units) {
                enabled = false;
                return false;
            }
            for (int index = 0, size = units.size(); index < size; ++index) {
                // Guards against cursor lying past the end after canShowAd removed units.
                if (units.size() > cursor) {
                    AdUnit unit = units.get(cursor);
                    if(null != unit && unit.enabled) {
                        String exposeUrl = unit.exposeUrl;
                        LogUtils.t("NovelAdDataManager", "canShowAd exposeUrl:" + exposeUrl);
                        if ((!TextUtils.isEmpty(exposeUrl))) {
                            NovelAdInfo novelAdInfo = getAdInfo(exposeUrl);
                            LogUtils.t("NovelAdDataManager", "canShowAd novelAdInfo:" + novelAdInfo);
                            if (novelAdInfo != null) {
                                boolean canShow = novelAdInfo.showTimes < novelAdInfo.maxShowTimes;
                                if (canShow) {
                                    // Uses <=, so a unit is still accepted at exactly updateTime +
                                    // validSeconds*1000, one millisecond longer than canShowAd
                                    // allows.
                                    canShow = System.currentTimeMillis() - novelAdInfo.updateTime <= novelAdInfo.validSeconds * 1000L;
                                }
                                LogUtils.t("NovelAdDataManager", "canShowAd canShow:" + canShow);
                                if (!canShow) {
                                    unit.enabled = false;
                                }
                                if (canShow) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                // The cursor moves only past units that were not shown.
                ++cursor;
                if(cursor >= units.size())
                    cursor = 0;
            }
            // After a full pass finds nothing, the slot is switched off, and later showCurAd and
            // canShowAd calls on it return false.
            enabled = false;
            return false;
        }

        /**
         * Returns the unit at cursor and then advances, so after a successful showCurAd this
         * yields that unit and the next showCurAd starts from the one after it. Array order is
         * exposeUrl, text, link, download (boxed) and pageId. Returns null if units is null or
         * cursor is out of range, though in the second case the cursor still advances and wraps.
         */
        public Object[] nextAdText() {
            Object[] objArray = null;
            if (null != units) {
                if (units.size() > cursor) {
                    objArray = new Object[]{
                            units.get(cursor).exposeUrl,
                            units.get(cursor).text,
                            units.get(cursor).link,
                            units.get(cursor).download,
                            units.get(cursor).pageId
                    };
                }
                ++cursor;
                if(cursor >= units.size())
                    cursor = 0;
                LogUtils.t("NovelAdDataManager", "getAdTextAndLink cursor:" + cursor);
            }
            return objArray;
        }
    }

    /**
     * One book's slots, chapter spacing and request throttle.
     */
    public class BookPolicy {
        public String bookId;
        public int type;
        public int interval = 1;
        /**
         * Measured in elapsedRealtime milliseconds. It starts at 0, so the first check in
         * getContentAds always passes.
         */
        long nextRequestTime = 0; // 下次允许请求广告的时间

        public ArrayList<AdSlot> slots = new ArrayList<AdSlot>();

        /**
         * slots stays empty when the ranges are empty or the type is not 1 or 2, and then findSlot
         * matches no chapter.
         */
        public BookPolicy(String bookId, int type, String cursorRanges, int interval) {
            this.bookId = bookId;
            this.type = type;
            this.interval = interval;
            if (!TextUtils.isEmpty(cursorRanges) && (type == 1 || type == 2)) {
                // 解析范围得到多个slot
                slots = parseCursorRanges(cursorRanges);
            }
        }

        /**
         * Slots without units are skipped. canShowAd prunes expired units as it checks.
         */
        public boolean hasAds() {
            for (AdSlot slot: slots) {
                if (null != slot.units && slot.canShowAd())
                    return true;
            }
            return false;
        }

        // ------------------------------
        static final int REQ_STATE_GET = 0;
        static final int REQ_STATE_TEST = -1;
        static final int REQ_STATE_SET = 1;

        public boolean hasSlot(int chapter) {
            return null != findSlot(chapter);
        }

        /**
         * For SET it returns whether a covering slot existed. Unknown codes return false.
         */
        public boolean slotState(int chapter, int requestType, boolean bRequest) {
            AdSlot slot = findSlot(chapter);
            if (REQ_STATE_TEST == requestType) {
                return null != slot && null != slot.units;
            } else if (REQ_STATE_GET == requestType) {
                return null != slot ? slot.adReady : false;
            } else if (REQ_STATE_SET == requestType) {
                if (null != slot) {
                    slot.adReady = bRequest;
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }

        /**
         * Spacing counts from the slot start. With slot 10-30 and interval 3, chapters 10, 13 and
         * 16 pass and 11 does not. A one-chapter slot always passes, and interval 0 turns off
         * spacing, which also avoids a modulo by zero. showCurAd runs last, so its cursor and flag
         * changes happen only for chapters that pass.
         */
        public boolean canShow(int chapter) {
            AdSlot slot = findSlot(chapter);
            // 单章广告位不受间隔限制，否则按间隔控制
            return null != slot
                    && (slot.startSerial == slot.endSerial
                          || 0 == interval
                          || 0 == (chapter - slot.startSerial) % interval)
                    && slot.showCurAd();
        }

        /**
         * The first covering slot in list order wins, so with overlapping ranges the earlier slot
         * is used.
         */
        public AdSlot findSlot(int chapter) {
            if(null != slots && slots.size() > 0) {
                AdSlot testSlot = new AdSlot(chapter, chapter);
                for(AdSlot slot : slots) {
                    if(slot.covers(testSlot)) {
                        return slot;
                    }
                }
            }
            return null;
        }

        /**
         * Advances the slot's cursor through nextAdText.
         */
        public Object[] getAdTexts(int chapter) {
            AdSlot slot = findSlot(chapter);
            return null != slot ? slot.nextAdText() : null;
        }
    }
    // <<<<------------------------------

    /**
     * 解析出广告范围
     */
    ArrayList<AdSlot> parseCursorRanges(String rangesString) {
        // For "3,5-8,-2,5-,x, 7" the result is slots [3,3] and [5,8]. "-2" is skipped because it
        // starts with a dash. "5-", "x" and " 7" each throw NumberFormatException and are dropped.
        // "8-5" would yield a slot with start after end, which covers no chapter.
        ArrayList<AdSlot> retRange = new ArrayList<AdSlot>();

        // 按","分割
        String[] children = rangesString.split(",");
        // 含"-"则为范围，否则为章节号；以"-"开头或结尾的项忽略
        for (String child : children) {
            try {
                if (TextUtils.isEmpty(child) == false) {
                    int sep = child.indexOf('-');
                    if (sep < 0) {
                        int chapter = Integer.parseInt(child);
                        retRange.add(new AdSlot(chapter, chapter));
                    } else if (sep != 0 && sep != child.length()) {
                        int start = Integer.parseInt(child.substring(0, sep));
                        // Splits at the first dash only, so "1-2-3" fails on "2-3" and is dropped.
                        int end = Integer.parseInt(child.substring(sep + 1));
                        retRange.add(new AdSlot(start, end));
                    }
                }
            } catch (NumberFormatException e) {
            }
        }

        return retRange;
    }

    @Override
    public void onTaskCompleted(Task task) {
        // Exposure task results are only logged; the show count was already saved in recordAdShow.
        LogUtils.t("NovelAdDataManager", "onTaskCompleted statusCode:" + task.getStatus());
    }

    @Override
    public void onTaskCreated(Task task) {

    }

    @Override
    public void onTaskExtEvent(Task task) {

    }

    @Override
    public void onTaskFailed(Task task) {
        LogUtils.t("NovelAdDataManager", "onTaskFailed statusCode:" + task.getStatus());
    }

    @Override
    public void onTaskProgress(Task task) {

    }

    @Override
    public void onTaskStarted(Task task) {

    }

    @Override
    public void onUserSwitch(String pre, String cur) {
        // 切换帐号后重新加载数据
        dataLoaded = false;
    }
}
