// Replacement for the novel backend: answers each NovelCmdReq the engine sends from the library on disk (property novel.library) and its own in-memory state.
package novelserver;

import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.push.JceParser;
import com.tencent.mtt.external.novel.base.MTT.*;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Each request's NovelCmdReq (under "stReq") is decoded and answered with a NovelCmdRsp under
 * "stRsp": the command id, a status (0, BAD_REQUEST, or a token error) and the encoded reply.
 * Every command but the token command needs a token this server issued. Payments are never
 * made; a book counts as paid only after a test's markPaid.
 */
public class NovelServer implements WUPTaskProxy.Server {
    public static final int BAD_REQUEST = -1;
    public static final int TOKEN_EMPTY = -90;
    public static final int TOKEN_UNKNOWN = -92;
    /** retCode of a payment: no payment can be made here. */
    public static final int PAY_REFUSED = 1;

    /** What the server keeps for one user (a guest device or a signed-in account). */
    static class User {
        // book id -> cp, in shelf order
        final LinkedHashMap<String, Integer> shelf = new LinkedHashMap<String, Integer>();
        final HashMap<String, UserCollect> progress = new HashMap<String, UserCollect>();
        UserConfig config;
        // versions of the shelf and of the progress: how often each has changed
        int shelfVersion;
        int progressVersion;
    }

    final NovelLibrary library = new NovelLibrary(new File(System.getProperty("novel.library", "stubs/library")));
    final HashMap<String, String> tokens = new HashMap<String, String>();
    final HashMap<String, User> users = new HashMap<String, User>();
    final HashSet<String> paidBooks = new HashSet<String>();
    public final ArrayList<UserChapterReportReq> chapterReports = new ArrayList<UserChapterReportReq>();
    public final ArrayList<UserReadActionRecord> readActions = new ArrayList<UserReadActionRecord>();

    /** Test-only: every user counts as having paid for the book. */
    public synchronized void markPaid(String bookId) {
        paidBooks.add(bookId);
    }

    public WUPResponseBase handle(WUPRequest request) {
        if (!"novelAccess".equals(request.getServantName()) || !"executeNovelCmd".equals(request.getFuncName())) {
            return null;
        }
        NovelCmdReq req = (NovelCmdReq) request.get("stReq");
        NovelCmdRsp rsp = new NovelCmdRsp();
        rsp.cmd = req.cmdId;
        rsp.status = new Status();
        synchronized (this) {
            String token = req.userId == null ? "" : req.userId.token;
            String user = tokens.get(token);
            if (req.cmdId != 8 && user == null) {
                rsp.status.code = token == null || token.isEmpty() ? TOKEN_EMPTY : TOKEN_UNKNOWN;
            } else {
                JceStruct body;
                try {
                    body = answer(req, user == null ? null : users.get(user));
                } catch (RuntimeException e) {
                    body = null;
                }
                rsp.status.code = body == null ? BAD_REQUEST : 0;
                rsp.data = body == null ? null : body.toByteArray();
            }
        }
        rsp.status.msg = rsp.status.code == 0 ? "ok" : "error " + rsp.status.code;
        WUPResponseBase response = new WUPResponseBase();
        response.setReturnCode(0);
        response.put("stRsp", rsp);
        return response;
    }

    private static <T> T body(Class<T> cls, NovelCmdReq req) {
        return cls.cast(JceParser.parse(cls, req.data));
    }

    /** The reply body of one command, or null for a request it cannot answer. */
    private JceStruct answer(NovelCmdReq req, User user) {
        switch (req.cmdId) {
            case 8:
                return token(body(TerminalGetTokenReq.class, req).terminalInfo);
            case 2:
                return shelf(user, body(GetShelfDataReq.class, req));
            case 0:
                return optBook(user, body(optBookReq.class, req), req.cpId);
            case 1:
                return optConf(user, body(optConfReq.class, req));
            case 3:
                return info(user, body(GetInfoDataReq.class, req));
            case 19:
                return sysConfig(body(GetNovelSysConfigReq.class, req));
            case 16:
                return chapterList(body(UpdateChapterReq.class, req));
            case 17:
                return chaptersById(body(GetChapterByIdReq.class, req));
            case 18:
                return content(body(OptContentReq.class, req));
            case 6: {
                GetBackupSerialDataReq q = body(GetBackupSerialDataReq.class, req);
                // the library keeps one source of each chapter, so there is no other to offer
                return library.book(q.bookId).has(q.serialId) ? new GetBackupSerialDataRsp() : null;
            }
            case 20: {
                if (library.book(body(CPBooKPayInfoReq.class, req).bookId) == null) {
                    return null;
                }
                CPBookPayInfoResp rsp = new CPBookPayInfoResp();
                rsp.retCode = PAY_REFUSED;
                rsp.boughtChapters = new HashMap<Short, Integer>();
                return rsp;
            }
            case 21:
                return library.book(body(getWenXueBookDiscountReq.class, req).bookIds.get(0)) == null ? null : new getWenXueBookDiscountResp();
            case 22:
                return chapterPayInfo(body(getWenXueChapsPayInfoReq.class, req));
            case 23:
                return new GetBuyRecordRsp();
            case 24:
                return new GetWenxueAccountRsp();
            case 25: {
                GetNovelMidasConfigRsp rsp = new GetNovelMidasConfigRsp();
                rsp.config = library.data("server.properties").getProperty("midas.config", "");
                rsp.configFlag = md5(rsp.config);
                return rsp;
            }
            case 36:
                return new GetOfferAppSignRsp();
            case 39: {
                getCpBookPayInfoResp rsp = new getCpBookPayInfoResp();
                rsp.paid = paidBooks.contains(library.book(body(getCpBookPayInfoReq.class, req).bookId).id);
                return rsp;
            }
            case 27:
                return library.book(body(getBookQuanInfoReq.class, req).bookId) == null ? null : new getBookQuanInfoRsp();
            case 28:
                return library.book(body(getBookQuanPostInfoReq.class, req).bookId) == null ? null : new getBookQuanPostInfoRsp();
            case 31:
                return adPolicy(body(getContentBannerPolicyReq.class, req));
            case 30:
                return adUnits(body(getShelfOPBannerReq.class, req));
            case 37:
                return opResources(body(getBookOpResourceReq.class, req));
            case 38:
                return epubInfo(body(getEpubBookInfoReq.class, req));
            case 41:
                return library.book(body(getDownloadInfoReq.class, req).bookId) == null ? null : new getDownloadInfoRsp();
            case 40: {
                String[] versions = library.data("server.properties").getProperty("notice.versions", "0,0,0").split(",");
                getNoticeInfoRsp rsp = new getNoticeInfoRsp();
                rsp.firstNoticeVersion = Integer.parseInt(versions[0].trim());
                rsp.secondNoticeVersion = Integer.parseInt(versions[1].trim());
                rsp.thirdNoticeVersion = Integer.parseInt(versions[2].trim());
                return rsp;
            }
            case 15: {
                UserChapterReportReq q = body(UserChapterReportReq.class, req);
                chapterReports.add(q);
                UserChapterReportRsp rsp = new UserChapterReportRsp();
                rsp.ret = library.book(q.strBookId) == null ? 1 : 0;
                return rsp;
            }
            case 35:
                readActions.addAll(body(reportUserReadActionReq.class, req).records);
                return new reportUserReadActionRsp();
            default:
                return null;
        }
    }

    private TerminalGetTokenRsp token(TerminalInfo terminal) {
        String user = terminal.loginType != 0 ? "account:" + terminal.account : "guest:" + terminal.guid;
        if (!users.containsKey(user)) {
            users.put(user, new User());
        }
        TerminalGetTokenRsp rsp = new TerminalGetTokenRsp();
        rsp.userId = new UserID(UUID.randomUUID().toString());
        tokens.put(rsp.userId.token, user);
        return rsp;
    }

    private GetShelfDataRsp shelf(User user, GetShelfDataReq q) {
        // the shelf changes made while the reader was offline: 0 adds a book, 1 and 9 remove it
        for (OfflineOpt opt : q.offlineOpts == null ? new ArrayList<OfflineOpt>() : q.offlineOpts) {
            if (opt.optType == 0 && library.book(opt.bookId) != null) {
                user.shelf.put(opt.bookId, q.cpIdList == null || q.cpIdList.isEmpty() ? Integer.valueOf(0) : q.cpIdList.get(0));
                user.shelfVersion++;
            } else if ((opt.optType == 1 || opt.optType == 9) && user.shelf.remove(opt.bookId) != null) {
                user.shelfVersion++;
            }
        }
        GetShelfDataRsp rsp = new GetShelfDataRsp();
        rsp.shelfSyncFlag = user.shelfVersion;
        rsp.progressSyncFlag = user.progressVersion;
        ArrayList<UserBookInfo> books = new ArrayList<UserBookInfo>();
        int position = 0;
        for (Map.Entry<String, Integer> entry : user.shelf.entrySet()) {
            NovelLibrary.Book book = library.book(entry.getKey());
            if (book != null && (q.cpIdList == null || q.cpIdList.isEmpty() || q.cpIdList.contains(entry.getValue()))) {
                books.add(userBook(user, book, entry.getValue().intValue(), position));
            }
            position++;
        }
        rsp.totalNum = books.size();
        int start = Math.min(q.startIndex, books.size());
        rsp.vecBookInfo = new ArrayList<UserBookInfo>(books.subList(start, Math.min(books.size(), start + q.pageSize)));
        // 1: no push registration is asked for (there is no push service)
        rsp.pushState = 1;
        return rsp;
    }

    private optBookRsp optBook(User user, optBookReq q, int cpId) {
        if (q.collects != null) {
            user.progress.putAll(q.collects);
            user.progressVersion++;
            return new optBookRsp();
        } else if (q.optType == 0) {
            for (int i = 0; i < q.bookIds.size(); i++) {
                if (library.book(q.bookIds.get(i)) == null) {
                    return null;
                }
                user.shelf.put(q.bookIds.get(i), q.cpIds == null || q.cpIds.size() <= i ? Integer.valueOf(cpId) : q.cpIds.get(i));
            }
        } else if (q.optType == 1 || q.optType == 9) {
            user.shelf.keySet().removeAll(q.bookIds);
        } else {
            return null;
        }
        user.shelfVersion++;
        return new optBookRsp();
    }

    private optConfRsp optConf(User user, optConfReq q) {
        optConfRsp rsp = new optConfRsp();
        if (q.opType == 6) {
            // the books sent come first, in the order sent; the others keep their order after them
            LinkedHashMap<String, Integer> sorted = new LinkedHashMap<String, Integer>();
            for (String id : q.bookIds) {
                if (user.shelf.containsKey(id)) {
                    sorted.put(id, user.shelf.get(id));
                }
            }
            sorted.putAll(user.shelf);
            user.shelf.clear();
            user.shelf.putAll(sorted);
            user.shelfVersion++;
        } else if (q.opType == 3) {
            user.config = q.userConfig;
        } else if (q.opType != 4) {
            return null;
        }
        // fetching without a stored config answers opType 0: nothing to apply
        rsp.opType = q.opType == 4 && user.config == null ? 0 : q.opType;
        rsp.userConfig = user.config;
        return rsp;
    }

    private GetInfoDataRsp info(User user, GetInfoDataReq q) {
        GetInfoDataRsp rsp = new GetInfoDataRsp();
        rsp.infoMap = new HashMap<String, UserBookInfo>();
        for (String id : q.bookIds) {
            NovelLibrary.Book book = library.book(id);
            if (book != null) {
                Integer cp = user.shelf.get(id);
                rsp.infoMap.put(id, userBook(user, book, cp == null ? 0 : cp.intValue(), new ArrayList<String>(user.shelf.keySet()).indexOf(id)));
            }
        }
        return rsp;
    }

    private UserBookInfo userBook(User user, NovelLibrary.Book book, int cpId, int position) {
        UserBookInfo info = new UserBookInfo();
        info.cpId = cpId;
        BookDetail detail = new BookDetail();
        detail.bookId = book.id;
        detail.bookName = book.props.getProperty("title", "");
        detail.author = book.props.getProperty("author", "");
        detail.category = book.props.getProperty("category", "");
        detail.intro = book.props.getProperty("intro", "");
        detail.status = book.number("status");
        for (String text : book.texts) {
            detail.wordCount += text.split("\\s+").length;
        }
        detail.serialCount = book.count();
        detail.latestSerialId = book.count();
        detail.latestSerialName = book.title(book.count());
        detail.updateTime = book.updateTime;
        detail.serverUpdateTime = book.updateTime;
        detail.price = book.number("price");
        detail.cover = new Cover();
        detail.payInfo = new PayInfo();
        detail.payInfo.chapterPrice = Long.valueOf(detail.price);
        detail.payInfo.monthlyPrice = Long.valueOf(0);
        detail.payInfo.payStatus = paidBooks.contains(book.id) ? 1 : 0;
        info.bookDetail = detail;
        info.readRecord = new ReadRecord();
        info.readRecord.shelfPosition = position;
        UserCollect progress = user.progress.get(book.id);
        if (progress != null && book.has(progress.curSerialId)) {
            info.readRecord.readSerialId = progress.curSerialId;
            info.readRecord.readSerialName = book.title(progress.curSerialId);
            info.readRecord.readTime = progress.readTime;
            info.readRecord.readPercent = progress.curSerialId * 100 / book.count();
        }
        return info;
    }

    private GetNovelSysConfigRsp sysConfig(GetNovelSysConfigReq q) {
        Properties data = library.data("server.properties");
        GetNovelSysConfigRsp rsp = new GetNovelSysConfigRsp();
        rsp.configFlag = md5(data.getProperty("config.version") + data.getProperty("config.refreshInterval") + data.getProperty("config.maxRetry")
                + data.getProperty("config.minBookIdLength") + data.getProperty("config.blockedBookIds"));
        // status 1: the reader already has this config
        if (rsp.configFlag.equals(q.version)) {
            rsp.status = 1;
            return rsp;
        }
        NovelSysConfig config = new NovelSysConfig();
        config.iConfigVersion = Integer.parseInt(data.getProperty("config.version", "0"));
        config.iRefreshInterval = Integer.parseInt(data.getProperty("config.refreshInterval", "0"));
        config.iMaxRetry = Integer.parseInt(data.getProperty("config.maxRetry", "0"));
        config.minBookIdLength = Integer.parseInt(data.getProperty("config.minBookIdLength", "0"));
        config.blockedBookIds = new ArrayList<String>(Arrays.asList(data.getProperty("config.blockedBookIds", "").split(",")));
        config.vServerList = new ArrayList<String>();
        config.lLastUpdateTime = System.currentTimeMillis();
        rsp.config = config;
        return rsp;
    }

    private static BookSerial serial(NovelLibrary.Book book, int serialId) {
        BookSerial serial = new BookSerial();
        serial.anchor = new Anchor();
        serial.anchor.serialId = serialId;
        serial.anchor.chapterSerialId = serialId;
        serial.anchor.chapterId = book.chapterId(serialId);
        serial.anchor.chapterName = book.title(serialId);
        return serial;
    }

    /**
     * Full request: the whole list (retCode 4). Otherwise the newest local anchor that the book
     * still has decides: none gives every serial id to diff against (0), the last chapter gives
     * "nothing new" (1), an earlier one gives the chapters after it (2).
     */
    private UpdateChapterRsp chapterList(UpdateChapterReq q) {
        NovelLibrary.Book book = library.book(q.bookId);
        UpdateChapterRsp rsp = new UpdateChapterRsp();
        rsp.cookie = book.updateTime;
        rsp.serials = new ArrayList<BookSerial>();
        Anchor match = null;
        for (int i = q.anchors == null ? -1 : q.anchors.size() - 1; i >= 0 && match == null; i--) {
            Anchor anchor = q.anchors.get(i);
            if (book.has(anchor.serialId) && book.chapterId(anchor.serialId) == anchor.chapterId) {
                match = anchor;
            }
        }
        if (q.requestType == 2 || q.anchors == null || q.anchors.isEmpty()) {
            rsp.retCode = 4;
        } else if (match == null) {
            rsp.retCode = 0;
            rsp.chapterIds = new ArrayList<Integer>();
            for (int serialId = 1; serialId <= book.count(); serialId++) {
                rsp.chapterIds.add(Integer.valueOf(serialId));
            }
            return rsp;
        } else if (match.serialId == book.count()) {
            rsp.retCode = 1;
            return rsp;
        } else {
            rsp.retCode = 2;
            rsp.anchor = serial(book, match.serialId).anchor;
        }
        for (int serialId = match == null || rsp.retCode == 4 ? 1 : match.serialId + 1; serialId <= book.count(); serialId++) {
            rsp.serials.add(serial(book, serialId));
        }
        return rsp;
    }

    private GetChapterByIdRsp chaptersById(GetChapterByIdReq q) {
        NovelLibrary.Book book = library.book(q.bookId);
        GetChapterByIdRsp rsp = new GetChapterByIdRsp();
        rsp.serials = new ArrayList<BookSerial>();
        for (Integer serialId : q.chapterIds) {
            if (!book.has(serialId.intValue())) {
                rsp.retCode = 1;
                return rsp;
            }
            rsp.serials.add(serial(book, serialId.intValue()));
        }
        return rsp;
    }

    /**
     * The asked chapters' text; a chapter past the free ones of a book that is not paid comes
     * without text and with a pay answer (iRet 1). Chapters the book lacks make it "partly" (1).
     */
    private OptContentRsp content(OptContentReq q) {
        NovelLibrary.Book book = library.book(q.bookId);
        OptContentRsp rsp = new OptContentRsp();
        rsp.bookId = book.id;
        rsp.contents = new ArrayList<BookSerialContent>();
        rsp.errorCodes = new ArrayList<Integer>();
        for (BookSerialContentKey key : q.keys) {
            if (!book.has(key.serialId)) {
                rsp.retCode = 1;
                continue;
            }
            BookSerialContent content = new BookSerialContent();
            content.bookInfo = new BookInfo();
            content.bookInfo.siteName = "library";
            content.bookInfo.serialNum = book.count();
            content.bookInfo.stAnchor = serial(book, key.serialId).anchor;
            content.serialName = book.title(key.serialId);
            content.payResp = new PayResp();
            if (isFree(book, key.serialId)) {
                content.content = book.text(key.serialId);
            } else {
                content.payResp.iRet = PAY_REFUSED;
                content.payResp.sMsg = "not paid";
                content.payResp.iPrice = book.number("price");
                content.payResp.iRealprice = content.payResp.iPrice;
                content.payResp.iBookPrice = content.payResp.iPrice * (book.count() - book.number("freeChapters"));
            }
            rsp.contents.add(content);
            rsp.errorCodes.add(Integer.valueOf(0));
        }
        return rsp;
    }

    private boolean isFree(NovelLibrary.Book book, int serialId) {
        return serialId <= book.number("freeChapters") || paidBooks.contains(book.id);
    }

    private getWenXueChapsPayInfoResp chapterPayInfo(getWenXueChapsPayInfoReq q) {
        NovelLibrary.Book book = library.book(q.bookId);
        getWenXueChapsPayInfoResp rsp = new getWenXueChapsPayInfoResp();
        rsp.payInfos = new ArrayList<ChapPayInfo>();
        for (int serialId = Math.max(1, q.startId); serialId < q.startId + q.count && book.has(serialId); serialId++) {
            ChapPayInfo info = new ChapPayInfo();
            info.serialId = serialId;
            info.free = isFree(book, serialId);
            rsp.payInfos.add(info);
        }
        return rsp;
    }

    private getContentBannerPolicyRsp adPolicy(getContentBannerPolicyReq q) {
        Properties ads = library.data("ads.properties");
        getContentBannerPolicyRsp rsp = new getContentBannerPolicyRsp();
        if (library.book(q.bookId) == null) {
            rsp.ret = 1;
            return rsp;
        }
        rsp.type = Integer.parseInt(ads.getProperty("policy.type", "0"));
        rsp.ranges = ads.getProperty("policy.ranges", "");
        rsp.interval = Integer.parseInt(ads.getProperty("policy.interval", "0"));
        return rsp;
    }

    /** The ad units of the data file, on the page of the book and chapter asked for (key 1, key 2). */
    private getShelfOPBannerRsp adUnits(getShelfOPBannerReq q) {
        Properties ads = library.data("ads.properties");
        getShelfOPBannerRsp rsp = new getShelfOPBannerRsp();
        rsp.banners = new ArrayList<stShelfBanner>();
        String bookId = q.keys.get(Integer.valueOf(1));
        if (library.book(bookId) == null) {
            rsp.ret = 1;
            return rsp;
        }
        String chapter = q.keys.get(Integer.valueOf(2));
        for (String name : sortedNames(ads, "unit.")) {
            String[] f = ads.getProperty(name).split("\\|");
            stShelfBanner unit = new stShelfBanner();
            unit.bannerId = f[0];
            unit.pageId = bookId + "-" + (chapter == null ? "shelf" : chapter);
            unit.exposeUrl = f[1];
            unit.text = f[2];
            unit.link = f[3];
            unit.download = Boolean.parseBoolean(f[4]);
            unit.showTimes = Integer.parseInt(f[5]);
            unit.validSeconds = Integer.parseInt(f[6]);
            rsp.banners.add(unit);
        }
        return rsp;
    }

    private getBookOpResourceRsp opResources(getBookOpResourceReq q) {
        Properties ads = library.data("ads.properties");
        getBookOpResourceRsp rsp = new getBookOpResourceRsp();
        rsp.resources = new ArrayList<IPResourceInfoOfBook>();
        if (library.book(q.bookId) == null) {
            rsp.ret = 1;
            return rsp;
        }
        for (String name : sortedNames(ads, "resource.")) {
            String[] f = ads.getProperty(name).split("\\|");
            IPResourceInfoOfBook resource = new IPResourceInfoOfBook();
            resource.url = f[0];
            resource.wording = f[1];
            resource.open = Integer.parseInt(f[2]);
            rsp.resources.add(resource);
        }
        return rsp;
    }

    /** The book's EPUB file in the library (property epub), as a file url; none gives "". */
    private getEpubBookInfoRsp epubInfo(getEpubBookInfoReq q) {
        NovelLibrary.Book book = library.book(q.bookId);
        getEpubBookInfoRsp rsp = new getEpubBookInfoRsp();
        File epub = new File(new File(library.dir, book.id), book.props.getProperty("epub", ""));
        rsp.downloadUrl = epub.isFile() ? "file://" + epub.getAbsolutePath() : "";
        rsp.freeChapterNum = book.number("freeChapters");
        rsp.epubKey = book.props.getProperty("epubKey", "");
        return rsp;
    }

    private static ArrayList<String> sortedNames(Properties props, String prefix) {
        ArrayList<String> names = new ArrayList<String>();
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        Collections.sort(names);
        return names;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
