package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;

import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import novelserver.NovelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the concrete data manager routes from the engine to the base. */
@RunWith(RobolectricTestRunner.class)
public class NovelDataManagerTest {
    WUPTaskProxy.Server defaultServer;
    final List<Integer> answered = new CopyOnWriteArrayList<Integer>();

    @Before
    public void setUp() {
        defaultServer = WUPTaskProxy.server;
        final NovelServer server = new NovelServer();
        WUPTaskProxy.server = request -> {
            try {
                return server.handle(request);
            } finally {
                answered.add(((NovelCmdReq) request.get("stReq")).cmdId);
            }
        };
        NovelTestSupport.initModules();
    }

    @After
    public void tearDown() {
        WUPTaskProxy.server = defaultServer;
    }

    // Event 1: the server shelf is merged into the local one (a book put there comes back with the server's details).
    @Test
    public void mergesTheServerShelf() {
        NovelDataBaseManager dm = NovelTestSupport.context(0).getDataManager();
        NovelBookInfo book = new NovelBookInfo("1002", 0);
        dm.addNovelToShelf2(book, 0);
        await(() -> answered.contains(0));
        dm.removeShelfBook(book);
        dm.getTaskManager().requestShelfList(0);
        await(() -> dm.findShelfBookById("1002", 0, 0) != null);
        org.junit.Assert.assertEquals("A Map of Quiet Streets", dm.findShelfBookById("1002", 0, 0).bookName);
    }
}
