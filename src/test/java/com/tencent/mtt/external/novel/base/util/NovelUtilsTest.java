/*
 * Robolectric tests for DeleteCoverFilesTask and for NovelUtils range parsing and formatting,
 * checked by listing a real cover directory and by round-tripping one range string.
 */
package com.tencent.mtt.external.novel.base.util;

import static org.junit.Assert.assertEquals;

import com.tencent.common.utils.Md5Utils;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cover clean-up and the ranges helpers (S8; the TXT import statistics are in NovelImportTest). */
@RunWith(RobolectricTestRunner.class)
public class NovelUtilsTest {
    // Cover files are named by the MD5 of their names: the filter keeps the named ones and deletes
    // the other files; without it exactly the named ones go.
    @Test
    public void coverCleanUpDeletesTheCoversNotKeptOrThoseNamed() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "covers");
        // The subdirectory shows that both runs leave directories alone.
        new File(dir, "sub").mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            new File(dir, Md5Utils.getMD5(name)).createNewFile();
        }
        // With true the list is kept: c's file is deleted while a's and b's stay.
        new DeleteCoverFilesTask(dir, Arrays.asList("a", "b"), true).run();
        assertEquals(new TreeSet<String>(Arrays.asList(Md5Utils.getMD5("a"), Md5Utils.getMD5("b"), "sub")),
                new TreeSet<String>(Arrays.asList(dir.list())));
        // With false only the listed names go: a's file is deleted and b's stays.
        new DeleteCoverFilesTask(dir, Arrays.asList("a"), false).run();
        assertEquals(new TreeSet<String>(Arrays.asList(Md5Utils.getMD5("b"), "sub")), new TreeSet<String>(Arrays.asList(dir.list())));
    }

    // Chapter lists travel as ranges: bad items are skipped, and the list reads back compact.
    @Test
    public void rangesReadAndWriteTheSameChapters() {
        // parseRanges keeps the input order and expands ranges: 5, then 1, 2, 3, then 7, 8; x, -2
        // and 9- are skipped.
        assertEquals(Arrays.asList(5, 1, 2, 3, 7, 8), NovelUtils.parseRanges("5,1-3,x,7-8,-2,9-"));
        // formatRanges sorts and merges runs: 1, 2, 3 become 1-3, the lone 5 stays, and 7, 8
        // become 7-8.
        assertEquals("1-3,5,7-8", NovelUtils.formatRanges(NovelUtils.parseRanges("5,1-3,x,7-8,-2,9-")));
    }
}
