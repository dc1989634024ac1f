/*
 * Runs imports end to end: FileCacheUpdateDealer executes TxtCacheUpdateTask on a local TXT, a TXT
 * inside a zip and an EPUB, and EpubProcessor fetches an EPUB book from an in-process NovelServer.
 * Outcomes are read through three shared channels: the import records collected by StatManager,
 * the finished list filled by the listener, and the shelf and storage of the NovelContext. Most of
 * the work ends in the background, so checks poll with await, and tearDown settles pending work so
 * it cannot spill into the next test.
 */
package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.page.NovelContainer;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.ReaderPluginManager;
import com.tencent.mtt.external.res.StringRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import novelserver.NovelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Local files imported into the cache (D7) and EPUB books from the server (D8). */
@RunWith(RobolectricTestRunner.class)
public class NovelImportTest {
    /**
     * A new temporary folder per test holds the source files and the server library.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    NovelContext ctx;
    /**
     * The listener may add from a worker thread while await reads on the test thread, so the list
     * is copy-on-write.
     */
    final List<String> finished = new CopyOnWriteArrayList<String>();
    /**
     * Each finish becomes "bookId:success:requestCode", e.g. "3001:true:1", so a test can wait for
     * one exact outcome with contains.
     */
    final EpubProcessor.EpubProcessListener listener = new EpubProcessor.EpubProcessListener() {
        public void onEpubProcessFinish(String bookId, boolean success, int requestCode) {
            finished.add(bookId + ":" + success + ":" + requestCode);
        }

        // Download notices are not checked by these tests.
        public void onEpubDownload(String bookId) {
        }
    };

    @Before
    public void setUp() {
        // Every test starts from freshly initialized modules; context(0) is the context whose
        // shelf and storage the imports use.
        NovelTestSupport.initModules();
        ctx = NovelTestSupport.context(0);
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    /**
     * Writes one UTF-8 text entry; the entry is closed before the next putNextEntry can start
     * another.
     */
    static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Writes an EPUB file with the title, and one chapter file a title, named in its table of contents. */
    static File epub(File file, String title, String... chapters) throws IOException {
        // The three builders collect per-chapter fragments while the chapter files are written, so
        // content.opf and toc.ncx can only be written after the loop.
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder toc = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // container.xml points at OEBPS/content.opf, the package file a reader locates first.
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            for (int i = 0; i < chapters.length; i++) {
                // Chapter i becomes item "c"+i with file "c"+i+".xhtml"; two chapters give
                // c0.xhtml and c1.xhtml, the second of which is later looked for in the unpacked
                // book directory.
                manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                toc.append("<navPoint><navLabel><text>").append(chapters[i]).append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
                put(zip, "OEBPS/c" + i + ".xhtml", "<html><body><p>" + chapters[i] + "</p></body></html>");
            }
            // The package carries the title and creator, lists every chapter plus the toc.ncx
            // item, and orders the spine as the chapters were given.
            put(zip, "OEBPS/content.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>" + title + "</dc:title><dc:creator>Ines Marr</dc:creator></metadata><manifest>" + manifest
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<ncx><navMap>" + toc + "</navMap></ncx>");
        }
        return file;
    }

    /** The last import record reported for the book. */
    static Map<?, ?> importRecord(String bookId) {
        // Every record is scanned and the last match kept, so a later report for the same book
        // wins; null means none yet, which the tests use as their await condition.
        Map<?, ?> found = null;
        // The records are iterated under the StatManager instance's lock, as reports are added by
        // background work.
        synchronized (StatManager.getInstance()) {
            for (Object[] record : StatManager.getInstance().records) {
                // Only "NovelTxt" events count; record[1] is the parameter map, and its
                // txt_book_id ties the record to one book.
                if ("NovelTxt".equals(record[0]) && bookId.equals(((Map<?, ?>) record[1]).get("txt_book_id"))) {
                    found = (Map<?, ?>) record[1];
                }
            }
        }
        return found;
    }

    // D7 and S8: a TXT file, and one inside a zip, is copied into the cache under its book id; the
    // import statistics record gets the steps taken, the file size and the result.
    @Test
    public void importsATxtFileAlsoFromAZip() throws Exception {
        File txt = folder.newFile("Harbour.txt");
        Files.write(txt.toPath(), "Chapter 1\nThe tide came in.".getBytes(StandardCharsets.UTF_8));
        FileCacheUpdateDealer dealer = new FileCacheUpdateDealer(ctx);
        // The task's bookId and cacheFile are read after execute to find the record and the cached
        // copy.
        TxtCacheUpdateTask plain = new TxtCacheUpdateTask(txt.getPath(), "import", ctx);
        // With null as the second argument execute is expected to return true; the copy ends
        // later, so the test waits for the import record.
        assertTrue(dealer.execute(plain, null));
        await(() -> importRecord(plain.bookId) != null);
        // The second line of the cached copy must equal the source's, showing the text is copied
        // line for line.
        assertEquals("The tide came in.", new String(Files.readAllBytes(plain.cacheFile.toPath()), StandardCharsets.UTF_8).split("\n")[1]);
        // The step trail is matched as an exact string, so any step added to or reordered in the
        // TXT import changes this expected value.
        assertEquals("0*4*36*1", importRecord(plain.bookId).get("txt_steps"));
        assertEquals("succ", importRecord(plain.bookId).get("txt_result"));
        // The size is reported as the decimal string of the source file's byte count.
        assertEquals("" + txt.length(), importRecord(plain.bookId).get("txt_file_size"));

        File zipFile = folder.newFile("books.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            put(zip, "shelf/Dunes.txt", "Chapter 1\nSand everywhere.");
        }
        // The "archive:entry" path addresses the one entry inside the zip, the same form
        // createBookInfo accepts.
        TxtCacheUpdateTask zipped = new TxtCacheUpdateTask(zipFile.getPath() + ":shelf/Dunes.txt", "import", ctx);
        // Here a no-op Task is passed instead of null, and the lines below read the cache and the
        // record without await, so this import is expected to be complete when execute returns.
        dealer.execute(zipped, new Task() {
            public void doRun() {
            }

            public void cancel() {
            }
        });
        assertTrue(zipped.bookId.startsWith("ARV"));
        assertTrue(new String(Files.readAllBytes(zipped.cacheFile.toPath()), StandardCharsets.UTF_8).endsWith("Sand everywhere."));
        // The zipped import's trail holds three more steps than the plain one's, between 4 and 36.
        assertEquals("0*4*5*29*6*36*1", importRecord(zipped.bookId).get("txt_steps"));
    }

    // D7: an EPUB file is copied into the cache, unpacked and read: the shelf book takes its title and chapter count.
    // Without the reader plug-in the import fails and the cached file stays for the next try.
    @Test
    public void importsAnEpubFile() throws Exception {
        File file = epub(folder.newFile("Lanterns.epub"), "Lanterns at Sea", "Departure", "Landfall");
        // The book's generated fileName is reused as its bookId so the shelf entry and the import
        // refer to the same book.
        NovelBookInfo book = NovelFileUtils.createBookInfo(file.getPath());
        book.bookId = book.fileName;
        ctx.getDataManager().addNovelToShelf(book, 0);
        FileCacheUpdateDealer dealer = new FileCacheUpdateDealer(ctx);
        dealer.setListener(listener);
        File plugin = new File(ReaderPluginManager.getInstance().getPluginPath());
        // Deleting first lets createNewFile succeed even if an earlier run left the file.
        plugin.delete();
        assertTrue(plugin.createNewFile());
        dealer.execute(new TxtCacheUpdateTask(file.getPath(), "import", ctx), null);
        // This run fails with request code 2, and the copied .epub stays in storage for the next
        // try.
        await(() -> finished.contains(book.bookId + ":false:2"));
        assertTrue(ctx.storage.getEpubFile(book.bookId + ".epub").exists());
        // With the file removed again, the same import succeeds and the cached .epub is gone
        // afterwards.
        assertTrue(plugin.delete());
        dealer.execute(new TxtCacheUpdateTask(file.getPath(), "import", ctx), null);
        await(() -> finished.contains(book.bookId + ":true:2"));
        assertFalse(ctx.storage.getEpubFile(book.bookId + ".epub").exists());
        // The shelf book now holds the EPUB's title and creator, and serialCount equals its two
        // chapters.
        NovelBookInfo read = ctx.getDataManager().findShelfBookById(book.bookId, 2, 0);
        assertEquals("Lanterns at Sea", read.bookName);
        assertEquals("Ines Marr", read.author);
        assertEquals(2, read.serialCount);
        // The unpacked book directory keeps the EPUB's internal paths.
        assertTrue(new File(ctx.storage.getBookDir(book.bookId), "OEBPS/c1.xhtml").isFile());
    }

    /** A server whose library holds book 3001 with an EPUB file of two chapters. */
    NovelServer epubServer() throws IOException {
        // The library holds one directory per book id, with book.properties, a text chapter and
        // the EPUB file the properties name.
        File library = folder.newFolder("library");
        File bookDir = new File(library, "3001");
        bookDir.mkdirs();
        Files.write(new File(bookDir, "book.properties").toPath(), "title=Lanterns\nauthor=Ines Marr\nepub=book.epub\nepubKey=k3001\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(bookDir, "1.txt").toPath(), "Departure\nThe boats left.".getBytes(StandardCharsets.UTF_8));
        epub(new File(bookDir, "book.epub"), "Lanterns at Sea", "Departure", "Landfall");
        // novel.library is set only around the constructor and then restored, or cleared if it was
        // unset, so the server must take the path when built and other tests see the earlier
        // value.
        String defaultLibrary = System.getProperty("novel.library");
        System.setProperty("novel.library", library.getPath());
        NovelServer server = new NovelServer();
        if (defaultLibrary == null) {
            System.clearProperty("novel.library");
        } else {
            System.setProperty("novel.library", defaultLibrary);
        }
        return server;
    }

    // D8: an EPUB book of the server: its url and key arrive, the user confirms, it is downloaded,
    // and its metadata and chapter list are read into the shelf book; opened again, it keeps them.
    @Test
    public void downloadsAndParsesAnEpubBook() throws Exception {
        // The server is installed on WUPTaskProxy for the EPUB requests that follow.
        WUPTaskProxy.server = epubServer();
        // An opened book's activity is needed to build the NovelContainer and to show the confirm
        // dialog.
        Activity activity = NovelTestSupport.openBook(0, "1001").get();
        ctx.getEpubProcessor().addListener(listener);

        // The last argument, 1, is the request code the listener reports, hence ":1" in the
        // awaited string.
        ctx.getEpubProcessor().addProcessor("3001", "", 15, 1, true, new NovelContainer(activity, ctx, 2), 1);
        await(() -> ShadowDialog.getLatestDialog() != null);
        // View 100 of the dialog confirms the download; the failure test clicks 101 to cancel.
        ShadowDialog.getLatestDialog().findViewById(100).performClick();
        await(() -> finished.contains("3001:true:1"));
        NovelBookInfo book = ctx.getDataManager().findShelfBookById("3001", 0, 0);
        assertEquals("Lanterns at Sea", book.bookName);
        assertEquals(2, book.serialCount);
        assertEquals("Landfall", ctx.getDataManager().getChapterList("3001").get(1).serialName);
        // The processor is removed when it finishes, so the next addProcessor starts over.
        assertFalse(ctx.getEpubProcessor().hasProcessor("3001"));

        // opened again, the downloaded book finishes at once and keeps its chapter count
        finished.clear();
        // No dialog is awaited this time: the already-downloaded book is expected to finish
        // without one.
        ctx.getEpubProcessor().addProcessor("3001", "", 15, 1, true, new NovelContainer(activity, ctx, 2), 1);
        await(() -> finished.contains("3001:true:1"));
        assertEquals(2, ctx.getDataManager().findShelfBookById("3001", 0, 0).serialCount);
    }

    // D7: a file that is not there is not cached, and its record says so.
    @Test
    public void missingFileIsNotImported() {
        // The path lies in the temporary root but the file is never created.
        TxtCacheUpdateTask task = new TxtCacheUpdateTask(new File(folder.getRoot(), "Gone.txt").getPath(), "import", ctx);
        new FileCacheUpdateDealer(ctx).execute(task, null);
        await(() -> importRecord(task.bookId) != null);
        // The missing file gives its own short trail and an "err" result, and no cache file is
        // written.
        assertEquals("0*22*1", importRecord(task.bookId).get("txt_steps"));
        assertEquals("err", importRecord(task.bookId).get("txt_result"));
        assertFalse(task.cacheFile.exists());
    }

    // D8: a book the server has no details of ends at once with a toast; a user who cancels the
    // dialog gets nothing downloaded. Either way the listeners hear of the failure.
    @Test
    public void epubFailuresEndTheProcess() throws Exception {
        Activity activity = NovelTestSupport.openBook(0, "1001").get();
        ctx.getEpubProcessor().addListener(listener);
        // No server holds book 9999, so the process is expected to end at once with a failure.
        ctx.getEpubProcessor().addProcessor("9999", "", 15, 1, true, new NovelContainer(activity, ctx, 2), 1);
        await(() -> finished.contains("9999:false:1"));
        // Either message is accepted, so the test does not depend on which of the two lookups
        // fails first.
        assertTrue(Arrays.asList(ResourceUtils.getString(StringRes.novel_epub_info_fail), ResourceUtils.getString(StringRes.novel_epub_url_fail))
                .contains(ShadowToast.getTextOfLatestToast()));

        WUPTaskProxy.server = epubServer();
        ctx.getEpubProcessor().addProcessor("3001", "", 15, 1, true, new NovelContainer(activity, ctx, 2), 1);
        await(() -> ShadowDialog.getLatestDialog() != null);
        // View 101 cancels; afterwards no .epub is stored and the processor is removed.
        ShadowDialog.getLatestDialog().findViewById(101).performClick();
        await(() -> finished.contains("3001:false:1"));
        assertFalse(ctx.storage.getEpubFile("3001.epub").exists());
        assertFalse(ctx.getEpubProcessor().hasProcessor("3001"));
    }
}
