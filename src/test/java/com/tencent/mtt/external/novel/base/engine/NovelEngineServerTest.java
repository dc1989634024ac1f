/*
 * Checks each server job of the engine against an in-process NovelServer. A test fires engine
 * requests; the WUP handler installed in setUp logs each command id into commands and passes the
 * request to server; the answers come back as NovelEvent objects collected in events. event()
 * polls that list for the first match of a type and data class, so tests clear events whenever a
 * type may come twice. The later tests swap the handler to drop, restart or fail commands, and
 * check that tokens are fetched again, commands are retried and failure events carry the caller's
 * tags.
 */
package com.tencent.mtt.external.novel.base.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.MTT.CPBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.IPResourceInfoOfBook;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.MTT.UserChapterReportRsp;
import com.tencent.mtt.external.novel.base.MTT.getContentBannerPolicyRsp;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getNoticeInfoRsp;
import com.tencent.mtt.external.novel.base.MTT.getShelfOPBannerRsp;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.NovelSource;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import novelserver.NovelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server jobs E1 to E12: each request goes through the engine to the replacement server and back to the listeners. */
@RunWith(RobolectricTestRunner.class)
public class NovelEngineServerTest {
    /**
     * Not final because unknownTokenIsRefetchedAndRequestResent replaces it mid-test; the handler
     * reads the field on every call, so it picks up the new server.
     */
    NovelServer server;
    NovelContext ctx;
    NovelDataBaseManager dm;
    NovelEngine engine;
    final List<NovelEvent> events = new CopyOnWriteArrayList<NovelEvent>();
    /**
     * Command ids in the order they were sent, retries included; used to check what the engine
     * sent and how often.
     */
    final List<Integer> commands = new CopyOnWriteArrayList<Integer>();

    @Before
    public void setUp() {
        server = new NovelServer();
        WUPTaskProxy.server = request -> {
            // Logged before handling, so a command counts even when the server gives no answer.
            commands.add(((NovelCmdReq) request.get("stReq")).cmdId);
            return server.handle(request);
        };
        NovelTestSupport.initModules();
        ctx = NovelTestSupport.context(0);
        dm = ctx.getDataManager();
        engine = ctx.getEngine();
        engine.addListener(events::add);
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    /** Waits for the first event of the type whose data is a dataClass (any data when null). */
    NovelEvent event(int type, Class<?> dataClass) {
        // Polls until a match exists, then searches once more to return it; the first match in
        // arrival order wins.
        NovelTestSupport.await(() -> find(type, dataClass) != null);
        return find(type, dataClass);
    }

    NovelEvent find(int type, Class<?> dataClass) {
        for (NovelEvent e : events) {
            // A null dataClass matches any data, including the null data of a failed request.
            if (e.type == type && (dataClass == null || dataClass.isInstance(e.data))) {
                return e;
            }
        }
        return null;
    }

    /** The data manager asks for the book's chapter list; returns the list of the network's event 6. */
    ArrayList<ChapterInfo> loadChapters(String bookId) {
        dm.requestChaptersData(new NovelBookInfo(bookId, 0), 0, null);
        // Filters on fromNetwork so an event 6 read from the store isn't mistaken for the server's
        // list.
        NovelTestSupport.await(() -> events.stream().anyMatch(e -> e.type == 6 && e.success && e.fromNetwork));
        NovelEvent listEvent = events.stream().filter(e -> e.type == 6 && e.fromNetwork).findFirst().get();
        // Cleared so the next loadChapters call waits for its own event 6, not this one.
        events.clear();
        return listEvent.chapters;
    }

    // E1: requests made without a token wait for it and are sent with it; a refresh fetches a new
    // token, which is kept.
    @Test
    public void tokenIsFetchedKeptAndRefreshed() {
        engine.requestNoticeInfo();
        event(47, getNoticeInfoRsp.class);
        // The system config (event 20) arrives without this test asking for it, so the engine
        // requests it on its own.
        event(20, NovelSysConfig.class);
        // The first command sent is 8, the token fetch, although the request was for notices: the
        // notice request waited for the token.
        assertEquals(Integer.valueOf(8), commands.get(0));
        assertEquals(1, commands.stream().filter(c -> c == 40).count());
        String first = ctx.settings.getToken();
        assertFalse(first.isEmpty());

        engine.refreshUserToken(true);
        // Waits for a non-empty token different from the first, then checks that the stored token
        // matches the engine's static one.
        NovelTestSupport.await(() -> !ctx.settings.getToken().isEmpty() && !ctx.settings.getToken().equals(first));
        assertEquals(NovelEngine.token, ctx.settings.getToken());
    }

    // E2: books added, sorted and read on the server come back in the server's shelf.
    @Test
    public void shelfSync() {
        engine.requestBookList(new ArrayList<String>(Arrays.asList("1001", "1002")), 0, new ArrayList<Integer>(Arrays.asList(0, 0)));
        event(5, null);
        NovelBookInfo b1001 = new NovelBookInfo("1001", 0);
        b1001.readSerialId = 2;
        NovelBookInfo b1002 = new NovelBookInfo("1002", 0);
        // The order given, 1002 then 1001, is the order the server's shelf returns below.
        engine.requestOptUserBookSort(new ArrayList<NovelBookInfo>(Arrays.asList(b1002, b1001)), true, 0);
        event(15, null);
        engine.requestUpdateNovelInfo(b1001, 7);
        // b1001 carries read serial 2; the 7 passed in comes back as event 14's subType.
        assertEquals(7, event(14, null).subType);

        engine.requestShelfList(0);
        ArrayList<UserBookInfo> shelf = ((GetShelfDataRsp) event(1, GetShelfDataRsp.class).data).vecBookInfo;
        assertEquals("1002", shelf.get(0).bookDetail.bookId);
        // 1001 is second after the sort, and its read record names serial 2, "The Ledger of
        // Ships".
        assertEquals("The Ledger of Ships", shelf.get(1).readRecord.readSerialName);

        events.clear();
        // With the flag set, the listed book is taken off the server's shelf, leaving only 1001.
        engine.requestBookListWithFlag(new ArrayList<String>(Arrays.asList("1002")), 0, new ArrayList<Integer>(Arrays.asList(0)), true);
        event(5, null);
        engine.requestShelfList(0);
        shelf = ((GetShelfDataRsp) event(1, GetShelfDataRsp.class).data).vecBookInfo;
        assertEquals(1, shelf.size());
        assertEquals("1001", shelf.get(0).bookDetail.bookId);
    }

    // E3: book info, the system config and the reader's config stored on the server (its font level comes back as it went).
    @Test
    public void bookInfoAndConfigs() {
        engine.requestNovelInfo("1002", 0, 5);
        NovelEvent info = event(12, GetInfoDataRsp.class);
        // serialCount is 4, the same four chapters that loadChapters returns for 1002.
        assertEquals(4, info.serialCount);
        assertEquals("Tomas Reyes", ((GetInfoDataRsp) info.data).infoMap.get("1002").bookDetail.author);

        assertEquals(4, ((NovelSysConfig) event(20, NovelSysConfig.class).data).minBookIdLength);
        // The settings keep an md5 of the system config once it arrives.
        NovelTestSupport.await(() -> !ctx.settings.getSysConfigMd5().isEmpty());

        ctx.settings.setBackgroundStyle(3);
        // Marking the settings changed makes requestOptUserConf upload them, background style 3
        // included, after which no further request is needed.
        ctx.settings.setChanged(true);
        engine.requestOptUserConf();
        NovelTestSupport.await(() -> !ctx.settings.isNeedRequestUserConf());
        ctx.settings.setChanged(false);
        ctx.settings.setBackgroundStyle(0);
        // With the local style reset to 0 and nothing changed, this call reads the config back
        // from the server, and the theme returns as 3, the style sent before.
        engine.requestOptUserConf();
        event(36, null);
        assertEquals(3, ctx.settings.getTheme());
        assertEquals(10, ctx.settings.getFontLevel());
    }

    // E4: the full catalogue; a local list the server still knows gets the chapters after it; an
    // older one is diffed against the server's; a text-source update with no list gets the whole one.
    @Test
    public void chapterCatalogue() {
        ArrayList<ChapterInfo> full = loadChapters("1002");
        assertEquals(4, full.size());
        assertEquals("A Girl with a Kite", full.get(2).serialName);
        assertEquals(100203, full.get(2).chapterId);

        // a local list without the last two chapters: they are appended, in memory and in the store
        dm.updateChapterList("1002", new ArrayList<ChapterInfo>(full.subList(0, 2)), false, false);
        // The local list ends at chapter 2, which the server still knows, so chapters 3 and 4 are
        // appended after it.
        assertEquals(4, loadChapters("1002").size());
        assertEquals(4, dm.getChapterList("1002", false, false, false, false).size());

        ChapterInfo old = new ChapterInfo();
        old.serialId = 1;
        old.index = 1;
        old.chapterId = 1;
        old.serialName = "Letters";
        // Chapter id 1 is not in the server's list, so the local list counts as older and is
        // diffed with command 17 instead of being extended.
        dm.updateChapterList("1002", new ArrayList<ChapterInfo>(Arrays.asList(old)), false, false);
        ArrayList<ChapterInfo> merged = loadChapters("1002");
        assertEquals(4, merged.size());
        // The merge keeps the local name of chapter 1 and takes the rest from the server.
        assertEquals("Letters", merged.get(0).serialName);
        assertEquals("The Quietest Street", merged.get(3).serialName);
        assertTrue(commands.contains(17));

        // A null chapter list asks for the whole catalogue, which is awaited as a network event 6
        // with four chapters.
        engine.requestOptChapter(new NovelBookInfo("1002", 0), null, false, 0, 0, null);
        NovelTestSupport.await(() -> events.stream().anyMatch(e -> e.type == 6 && e.success && e.fromNetwork && e.chapters.size() == 4));
    }

    // E5: chapter texts come from the library; a chapter past the free ones comes with a pay answer.
    @Test
    public void chapterContent() {
        loadChapters("1001");
        // Serials 1 to 3 of 1001, where serial 3 lies past the free chapters.
        dm.requestOptContents("1001", 0, 0, 1, 3, 3, 0, "", 109, 0, "", "", false, false, null);
        NovelEvent content = event(2, OptContentRsp.class);
        assertTrue(content.finished);
        OptContentRsp rsp = (OptContentRsp) content.data;
        assertEquals(3, rsp.contents.size());
        assertTrue(rsp.contents.get(0).content.startsWith("When the supply boat pulled away"));
        assertEquals("The Storm Lamp", rsp.contents.get(2).serialName);
        // The priced chapter keeps its name but has empty content and a refused pay answer, in
        // line with chapter 3 not being free in paidContentAndWallet.
        assertEquals("", rsp.contents.get(2).content);
        assertEquals(NovelServer.PAY_REFUSED, rsp.contents.get(2).payResp.iRet);
    }

    // E6: the backup source of a chapter of the loaded list.
    @Test
    public void backupSource() {
        loadChapters("1001");
        // The list is loaded first because the backup source is asked for a chapter in it.
        dm.requestBookChapters("1001", 2, true);
        NovelEvent backup = event(8, null);
        assertTrue(backup.success);
        assertEquals(2, backup.chapterId);
        assertTrue(backup.backupOption);
    }

    // E7: billing answers unpaid until a test marks the book paid.
    @Test
    public void paidContentAndWallet() {
        // Pay state of chapters 1 to 3 of 1001 with tag 7; chapter 2 is free and chapter 3 is not.
        engine.requestWXChapsPayedInfos("1001", 7, false, 1, 3, 1, 40, 0);
        ArrayList<ChapPayInfo> infos = (ArrayList<ChapPayInfo>) event(18, ArrayList.class).data;
        assertEquals(3, infos.size());
        assertTrue(infos.get(1).free);
        assertFalse(infos.get(2).free);
        // Event 19 follows the same request and hands back the tag 7 as extraData.
        assertEquals(7, event(19, ArrayList.class).extraData);

        engine.requestPayment("1001", "3", "wx", 20, new HashMap<Integer, Integer>(), new HashMap<Integer, Integer>(), 1, 0, null);
        // Before markPaid, the payment is refused and the EPUB reads as unpaid.
        assertEquals(NovelServer.PAY_REFUSED, ((CPBookPayInfoResp) event(16, CPBookPayInfoResp.class).data).retCode);
        engine.requestEpubBookPayedInfos("1001", 0, 341);
        assertFalse(((getCpBookPayInfoResp) event(46, getCpBookPayInfoResp.class).data).paid);

        server.markPaid("1001");
        // Cleared so event 46 waits for the answer given after markPaid, not the unpaid one
        // already in the list.
        events.clear();
        engine.requestEpubBookPayedInfos("1001", 0, 341);
        NovelEvent paid = event(46, getCpBookPayInfoResp.class);
        assertTrue(((getCpBookPayInfoResp) paid.data).paid);
        assertEquals(341, paid.extraData);

        // Five requests are fired together; each answer is awaited by its own event type, so the
        // order in which they arrive doesn't matter.
        engine.requestWXUserDiscount("1001", 0);
        engine.requestUserPayRecord(0);
        engine.requestWenxueAccountInfo();
        engine.requestMidasConfig(5, "https://pay.example.invalid", 0);
        engine.requestOfferAppSign2(9);
        assertEquals("1001", event(17, null).bookId);
        assertTrue(event(21, null).success);
        assertTrue(event(24, null).success);
        NovelEvent midas = event(26, null);
        assertEquals("offerId=stand-in;env=sandbox", midas.data);
        // arg2 carries back the 5 and the 9 passed to requestMidasConfig and requestOfferAppSign2.
        assertEquals(5, midas.arg2);
        assertEquals(9, event(49, null).arg2);
    }

    // E8: the book circle of a library book, with the caller's post keys handed back.
    @Test
    public void bookCircle() {
        engine.requestBookQuanInfo("1002");
        assertEquals("1002", event(43, null).bookId);
        HashMap<Integer, Integer> keys = new HashMap<Integer, Integer>();
        keys.put(1, 11);
        engine.requestBookQuanPostInfo("1002", new ArrayList<Integer>(Arrays.asList(11)), keys, true, false, "");
        NovelEvent posts = event(29, null);
        assertTrue(posts.success);
        // The key map passed in comes back unchanged as the event's postKey.
        assertEquals(keys, posts.postKey);
    }

    // E9: the ad policy, the ad units of a chapter page and the op resources of the ad data file.
    @Test
    public void ads() {
        engine.requestBookAdPolicyInfo("1001");
        getContentBannerPolicyRsp policy = (getContentBannerPolicyRsp) event(31, getContentBannerPolicyRsp.class).data;
        // Book 1001's policy has a one-chapter slot at 2 and a range 4-6, so chapter 4 has units.
        assertEquals(2, policy.type);
        assertEquals("2,4-6", policy.ranges);

        engine.requestBookAdInfo("1001", false, 4);
        NovelEvent units = event(33, getShelfOPBannerRsp.class);
        assertEquals(4, units.chapterId);
        getShelfOPBannerRsp rsp = (getShelfOPBannerRsp) units.data;
        assertEquals(2, rsp.banners.size());
        // The page id joins book and chapter, and this unit may be shown three times.
        assertEquals("1001-4", rsp.banners.get(0).pageId);
        assertEquals(3, rsp.banners.get(0).showTimes);

        engine.requestBookOpResource("1001");
        IPResourceInfoOfBook[] resources = (IPResourceInfoOfBook[]) event(45, IPResourceInfoOfBook[].class).data;
        assertEquals("Reading week: one chapter a day", resources[0].wording);
    }

    // E10: the EPUB url and key, and the offline package info, with the caller's tags.
    @Test
    public void epubAndOfflinePackage() {
        engine.requestEpubUrlnKeyInfo("1002", 321);
        NovelEvent epub = event(44, getEpubBookInfoRsp.class);
        // 321 is the caller's tag, returned as extraData; 1002 has one free chapter.
        assertEquals(321, epub.extraData);
        assertEquals(1, ((getEpubBookInfoRsp) epub.data).freeChapterNum);

        engine.requestOfflineUrlnKeyInfo("1001", 12);
        NovelEvent offline = event(50, null);
        assertTrue(offline.success);
        assertEquals(12, offline.extraData);
    }

    // E11: the notice versions; the data manager raises the notice flags they are newer than.
    @Test
    public void notices() {
        engine.requestNoticeInfo();
        getNoticeInfoRsp rsp = (getNoticeInfoRsp) event(47, getNoticeInfoRsp.class).data;
        assertEquals(2, rsp.firstNoticeVersion);
        assertEquals(1, rsp.secondNoticeVersion);
        assertEquals(0, rsp.thirdNoticeVersion);
        // The data manager stores firstNoticeVersion 2 under notice 1, since it is newer than what
        // the settings held.
        assertEquals(2, ctx.settings.getNotice((byte) 1, 'v'));
    }

    // E12: a chapter error report and read actions reach the server.
    @Test
    public void reports() {
        engine.requestUserChapterReport(2, "Ada Penhallow", "The Storm Lamp", "The Lamp on Gull Rock", "missing line", "1001");
        assertEquals(0, ((UserChapterReportRsp) event(9, null).data).ret);
        // The server keeps the report, so its text can be read back.
        assertEquals("missing line", server.chapterReports.get(0).strInfo);

        NovelSource action = new NovelSource();
        action.bookId = "1001";
        action.serialId = 3;
        action.duration = 60000;
        engine.requestReportUserReadAction(new ArrayList<NovelSource>(Arrays.asList(action)));
        event(42, null);
        assertEquals(3, server.readActions.get(0).serialId);
        // Duration is only checked to be non-zero, not to equal the 60000 sent.
        assertNotEquals(0, server.readActions.get(0).duration);
    }

    // E13: a token the server no longer knows is dropped, a new one fetched and the request resent,
    // also for requests that had waited for the first token.
    @Test
    public void unknownTokenIsRefetchedAndRequestResent() {
        WUPTaskProxy.server = request -> {
            int cmd = ((NovelCmdReq) request.get("stReq")).cmdId;
            // Before the first non-token command is handled, the server is replaced and -1 is
            // recorded in commands; the marker guard makes this happen only once.
            if (cmd != 8 && !commands.contains(-1)) {
                // the server restarts: the tokens it issued are gone
                commands.add(-1);
                server = new NovelServer();
            }
            commands.add(cmd);
            return server.handle(request);
        };
        engine.requestNoticeInfo();
        event(47, getNoticeInfoRsp.class);
        event(20, NovelSysConfig.class);
        // A token fetch after the -1 marker shows that the engine dropped the unknown token and
        // fetched a new one before resending.
        assertTrue(commands.lastIndexOf(8) > commands.indexOf(-1));
        assertEquals(NovelEngine.token, ctx.settings.getToken());
    }

    // E13: a failed command is sent again up to its type's limit, then its failure events go out; a failed diff of an
    // old local list ends the list request too.
    @Test
    public void failedCommandsAreRetriedUpToTheirLimit() {
        // An empty local list for an unknown book makes the server answer BAD_REQUEST every time.
        engine.requestOptChaptersData(new NovelBookInfo("9999", 0), 0, new ArrayList<ChapterInfo>(), null);
        NovelEvent list = event(6, null);
        assertFalse(list.success);
        assertEquals(NovelServer.BAD_REQUEST, list.errorCode);
        // Command 16 is sent three times in all, while command 27 below is sent twice, so each
        // command type has its own retry limit.
        assertEquals(3, commands.stream().filter(c -> c == 16).count());

        engine.requestBookQuanInfo("9999");
        assertFalse(event(27, null).success);
        assertEquals(2, commands.stream().filter(c -> c == 27).count());

        ChapterInfo old = new ChapterInfo();
        old.serialId = 1;
        old.chapterId = 1;
        dm.updateChapterList("1002", new ArrayList<ChapterInfo>(Arrays.asList(old)), false, false);
        // Now only command 17, the diff, gets no answer, yet the list request for 1002 must still
        // end with a failure event.
        WUPTaskProxy.server = request -> ((NovelCmdReq) request.get("stReq")).cmdId == 17 ? null : server.handle(request);
        dm.requestChaptersData(new NovelBookInfo("1002", 0), 0, null);
        NovelTestSupport.await(() -> events.stream().anyMatch(e -> e.type == 6 && !e.success && "1002".equals(e.bookId)));
    }

    // E13: with the server unreachable, requests end in their failure events carrying the caller's tags.
    @Test
    public void unreachableServerGivesFailureEvents() {
        // Every request gets null, as if there were no network.
        WUPTaskProxy.server = request -> null;
        engine.requestBookAdPolicyInfo("1001");
        engine.requestEpubUrlnKeyInfo("1001", 5);
        NovelEvent policy = event(31, null);
        assertFalse(policy.success);
        assertEquals("1001", policy.bookId);
        NovelEvent epub = event(44, null);
        assertFalse(epub.success);
        // The failure events still carry the book id and the tag 5 passed in.
        assertEquals(5, epub.extraData);
    }
}
