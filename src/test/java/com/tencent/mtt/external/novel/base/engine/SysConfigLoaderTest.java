/*
 * Checks how SysConfigLoader gets the module's system config. The config is taken from the test
 * server, written to sys_config.sysConfig in the module's data dir, and read back from that file
 * by a new loader. The tests wait with await because loading and writing happen off the test
 * thread. One test stops the server from answering requests with command id 19, so the config can
 * only come from a file the test writes itself.
 */
package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static org.junit.Assert.assertEquals;

import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.MTT.NovelCmdReq;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The system config (S5): the cached file, the server's config adopted and written. */
@RunWith(RobolectricTestRunner.class)
public class SysConfigLoaderTest {

    @Before
    public void setUp() {
        NovelTestSupport.initModules();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    /**
     * Path of the cached config file inside the module's data dir; both tests rely on the loader
     * using this name.
     */
    static File configFile(NovelContext ctx) {
        return new File(ctx.storage.getDataDir(), "sys_config.sysConfig");
    }

    // S5: with no cached file the module adopts the server's config and writes it; at the next
    // start the server finds it unchanged and the config comes from the file.
    @Test
    public void theServersConfigIsAdoptedAndCachedForTheNextStart() {
        NovelContext ctx = context(0);
        await(() -> ctx.getDataManager().getSysConfig() != null);
        assertEquals(3, ctx.getDataManager().getSysConfig().iConfigVersion);
        // Waits for the write as well, so the second loader below finds a non-empty file instead
        // of racing the first one.
        await(() -> configFile(ctx).length() > 0);

        // A second loader over the same context acts as the next start; its sysConfig is read in
        // the background, hence the await.
        SysConfigLoader nextStart = new SysConfigLoader(ctx, ctx.getEngine());
        await(() -> nextStart.sysConfig != null);
        assertEquals(3, nextStart.sysConfig.iConfigVersion);
        assertEquals(86400, nextStart.sysConfig.iRefreshInterval);
        assertEquals(3, nextStart.sysConfig.iMaxRetry);
    }

    // Every field the file holds reads back as written (server list, numbers, texts, an empty
    // text) while the server does not answer.
    @Test
    public void aConfigFileReadsBackAsWritten() {
        WUPTaskProxy.Server real = WUPTaskProxy.server;
        // Requests with command id 19 get a null answer, and all others go on to the server that
        // was in place before.
        WUPTaskProxy.server = request -> ((NovelCmdReq) request.get("stReq")).cmdId == 19 ? null : real.handle(request);
        NovelContext ctx = context(0);
        NovelSysConfig config = new NovelSysConfig();
        config.iConfigVersion = 7;
        config.vServerList = new ArrayList<String>(Arrays.asList("a.example.invalid", "b.example.invalid"));
        config.iServerIndex = 1;
        // A value beyond int range and a negative one check that the long fields keep their full
        // width and sign.
        config.lStartTime = 1L << 40;
        config.lEndTime = -2;
        config.iRefreshInterval = 60;
        config.iMaxRetry = 4;
        config.lLastUpdateTime = 123456789012L;
        // The non-ASCII character checks that texts round-trip through the file's encoding.
        config.strMyCirclesUrl = "https://circles.example.invalid/我的";
        config.iFeatureSwitch = 5;
        config.strStoreUrl = "https://store.example.invalid/";
        config.strActivityUrl = "https://activity.example.invalid/";
        // The file is written directly through the data loader, so the loader below reads these
        // values rather than anything from the server.
        ctx.getDataManager().dataLoader.saveSysConfig(config);

        SysConfigLoader nextStart = new SysConfigLoader(ctx, ctx.getEngine());
        await(() -> nextStart.sysConfig != null);
        NovelSysConfig read = nextStart.sysConfig;
        // Fields the test never set read back as empty strings. Literals such as -2L and 1L << 40
        // must be Longs, because List.equals compares boxed values and an Integer never equals a
        // Long of the same number.
        assertEquals(Arrays.asList(7, config.vServerList, 1, 1L << 40, -2L, 60, 4, 123456789012L, config.strMyCirclesUrl, "", 5,
                        "", config.strStoreUrl, "", "", "", "", "", config.strActivityUrl),
                Arrays.asList(read.iConfigVersion, read.vServerList, read.iServerIndex, read.lStartTime, read.lEndTime, read.iRefreshInterval,
                        read.iMaxRetry, read.lLastUpdateTime, read.strMyCirclesUrl, read.strAfterReadingUrl, read.iFeatureSwitch,
                        read.strShelfUrl, read.strStoreUrl, read.strSearchUrl, read.strRankUrl, read.strCategoryUrl, read.strFeedbackUrl,
                        read.strHelpUrl, read.strActivityUrl));
    }
}
