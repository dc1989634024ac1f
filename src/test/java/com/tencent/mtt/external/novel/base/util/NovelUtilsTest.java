package com.tencent.mtt.external.novel.base.util;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static org.junit.Assert.assertEquals;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.engine.FileCacheUpdateDealer;
import com.tencent.mtt.external.novel.base.engine.TxtCacheUpdateTask;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TXT import statistics, cover clean-up and the ranges helpers (S8). */
@RunWith(RobolectricTestRunner.class)
public class NovelUtilsTest {

    static Map<?, ?> importStat(String route) {
        Map<?, ?> found = null;
        synchronized (StatManager.getInstance()) {
            for (Object[] record : StatManager.getInstance().records) {
                if ("NovelTxt".equals(record[0]) && route.equals(((Map<?, ?>) record[1]).get("txt_route_id"))) {
                    found = (Map<?, ?>) record[1];
                }
            }
        }
        return found;
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // S8: copying a local TXT file into the cache files one statistics record with its steps
    // (file found, copied, done), its size and its result.
    @Test
    public void importingATxtFileFilesItsStatistics() throws Exception {
        NovelTestSupport.initModules();
        File txt = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "story.txt");
        FileWriter writer = new FileWriter(txt);
        writer.write("Chapter 1\nThe tide came in.\n");
        writer.close();
        new FileCacheUpdateDealer(context(0)).execute(new TxtCacheUpdateTask(txt.getPath(), "filelist", context(0)), null);
        await(() -> importStat("filelist") != null);
        Map<?, ?> stat = importStat("filelist");
        assertEquals("succ", stat.get("txt_result"));
        assertEquals("0*4*36*1", stat.get("txt_steps"));
        assertEquals("" + txt.length(), stat.get("txt_file_size"));
    }

    // Cover files are named by the MD5 of their names: the filter keeps the named ones and deletes
    // the other files; without it exactly the named ones go.
    @Test
    public void coverCleanUpDeletesTheCoversNotKeptOrThoseNamed() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "covers");
        new File(dir, "sub").mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            new File(dir, Md5Utils.getMD5(name)).createNewFile();
        }
        new DeleteCoverFilesTask(dir, Arrays.asList("a", "b"), true).run();
        assertEquals(new TreeSet<String>(Arrays.asList(Md5Utils.getMD5("a"), Md5Utils.getMD5("b"), "sub")),
                new TreeSet<String>(Arrays.asList(dir.list())));
        new DeleteCoverFilesTask(dir, Arrays.asList("a"), false).run();
        assertEquals(new TreeSet<String>(Arrays.asList(Md5Utils.getMD5("b"), "sub")), new TreeSet<String>(Arrays.asList(dir.list())));
    }

    // Chapter lists travel as ranges: bad items are skipped, and the list reads back compact.
    @Test
    public void rangesReadAndWriteTheSameChapters() {
        assertEquals(Arrays.asList(5, 1, 2, 3, 7, 8), NovelUtils.parseRanges("5,1-3,x,7-8,-2,9-"));
        assertEquals("1-3,5,7-8", NovelUtils.formatRanges(NovelUtils.parseRanges("5,1-3,x,7-8,-2,9-")));
    }
}
