/*
 * Checks the static NovelFileUtils helpers that turn a local path into a shelf book: the type
 * taken from the extension, the generated file name and its hash, and the size-and-name rule for
 * accepting a file.
 */
package com.tencent.mtt.external.novel.base.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NovelFileUtilsTest {
    // D6: a local file is typed, named and turned into a book.
    @Test
    public void namesAndTypesALocalFile() {
        // A ":" after the .zip path names an entry inside the archive; the expected book name
        // drops both extensions whatever their case ("Story.txt.TXT" gives "Story"), while
        // filePath keeps the full path.
        NovelBookInfo zipped = NovelFileUtils.createBookInfo("/sd/b.zip:c/Story.txt.TXT");
        assertEquals("Story", zipped.bookName);
        // A book made from an archive entry is expected to get a file name starting with "ARV".
        assertTrue(zipped.fileName.startsWith("ARV"));
        assertEquals("/sd/b.zip:c/Story.txt.TXT", zipped.filePath);

        // getFileType gets the upper-case ".EPUB" path, yet the id must equal "EPUB" plus the hash
        // of the lower-case first argument, so the type match ignores case and only the first
        // argument is hashed.
        String id = NovelFileUtils.buildFileName("/sd/a.epub", new String[]{"/sd/a.epub"}, NovelFileUtils.getFileType("/sd/a.EPUB"));
        assertEquals("EPUB" + NovelFileUtils.hashFileName("/sd/a.epub"), id);
        // Only the length is pinned: a hash is expected to be ten characters, the length of the
        // sample string.
        assertEquals("00ffffffff".length(), NovelFileUtils.hashFileName("x").length());
        assertTrue(NovelFileUtils.isEpubName(id));
        assertFalse(NovelFileUtils.isPdfName(id));
        assertEquals(NovelFileUtils.TYPE_NONE, NovelFileUtils.getFileType("a.doc"));
    }

    @Test
    public void acceptsSmallFilesOnlyWithChineseNames() {
        // Expected: 100 bytes with an ASCII name is refused, the same size with the escaped
        // non-ASCII name is accepted, 6000 bytes is accepted whatever the name, and zero bytes is
        // refused even with such a name.
        assertFalse(NovelFileUtils.isAcceptableFile("a.txt", 100));
        assertTrue(NovelFileUtils.isAcceptableFile("\u5c0f\u8bf4.txt", 100));
        assertTrue(NovelFileUtils.isAcceptableFile("a.txt", 6000));
        assertFalse(NovelFileUtils.isAcceptableFile("\u5c0f\u8bf4.txt", 0));
    }
}
