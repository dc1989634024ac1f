/*
 * Creates IReader instances by loading reader jars through ModuleLoader, caches at most one per
 * type code, and releases them when no novel window is open. creationLocks makes creation from the
 * same jar run one at a time, while getReader serializes cache access. readerParams holds the last
 * book settings given to setParams, which needReopen compares against and releaseReaders resets.
 * preloadReader records the time and window it ran in and warms a text reader in the background,
 * and releaseReaders holds off for the following second in that window.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.novel.base.util.NovelDirs;
import com.tencent.mtt.external.novel.inhost.NovelInHost;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.ReaderLibManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 阅读器资源的管理器，负责创建、销毁、缓存阅读器。
 */
@SuppressLint("UseSparseArrays")
public class NovelReaderPool {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile NovelReaderPool instance = null;

    NovelReaderHelper.ReaderParams readerParams = new NovelReaderHelper.ReaderParams();
    /**
     * One monitor array per jar name, created on first use under the map's own lock; in this code
     * the array is used only to synchronize on.
     */
    HashMap<String, boolean[]> creationLocks = new HashMap<String, boolean[]>();
    HashMap<Integer, IReader> readerCache = new HashMap<Integer, IReader>();
    /**
     * Set by preloadReader and read by releaseReaders for its one-second grace period.
     */
    long lastUseTime = 0;
    int lastWindowId = -1;

    public static NovelReaderPool getInstance() {
        if (instance == null) {
            synchronized (NovelReaderPool.class) {
                if (instance == null) {
                    instance = new NovelReaderPool();
                }
            }
        }
        return instance;
    }

    private IReader createReaderSync(String libPath, String libName, String factoryClz, boolean version) {
        // A random tag shared by the start and end log lines, to pair them when calls overlap.
        short logTag = (short) (Math.random() * Short.MAX_VALUE);
        LogUtils.t("NovelReaderPool", "createReaderSync(" + libPath + ", " + libName + ", " + factoryClz + ") +++++++ @" + Integer.toHexString(logTag));
        IReader reader = null;

        boolean[] lock = null;
        synchronized (creationLocks) {
            lock = creationLocks.get(libName);
            if (lock == null) {
                lock = new boolean[]{false};
                creationLocks.put(libName, lock);
            }
        }

        synchronized (lock) {
            ModuleLoader factory = new ModuleLoader(libPath, libName, factoryClz, null, "662400");
            factory.setCheckVersionEnable(version);
            factory.setCheckLibFileable(false);
            // A jar or factory class whose name contains pdf in any case loads its native code
            // from the PDF plugin directory.
            if (libName.toLowerCase().contains("pdf") || factoryClz.toLowerCase().contains("pdf")) {
                factory.setSoPath(NovelInHost.getPluginDir("com.tencent.qb.plugin.pdf", false).getAbsolutePath());
            }
            reader = (IReader) factory.createInstance();
        }
        LogUtils.t("NovelReaderPool", "createReaderSync(" + libPath + ", " + libName + ", " + factoryClz + ") ------- @" + Integer.toHexString(logTag));
        return reader;
    }

    public IReader createReader(int type, String path) {
        short i = (short) (Math.random() * Short.MAX_VALUE);
        String name;
        String clz;
        String libPath;
        boolean version = true;
        ReaderLibManager libManager = ReaderLibManager.getInstance();
        libManager.prepareLibs();
        // Type 2, the code getTypeFromPrefix gives PDF names, loads PDFReader.jar from path when
        // it is non-empty and skips the version check; every other type loads mttreader.jar from
        // the library manager with the check on.
        switch (type) {
            case 2:
                clz = "com.Reader.PDFReader";
                name = "PDFReader.jar";
                libPath = TextUtils.isEmpty(path) ? libManager.getLibPath() : path;
                version = false;
                break;

            default:
                clz = "com.tencent.mttreader.MTTReader";
                name = "mttreader.jar";
                libPath = libManager.getLibPath();
                version = true;
                break;
        }
        IReader reader = createReaderSync(libPath, name, clz, version);
        if (reader != null) {
            // Only TYPE_EPUB gets extra setup here: the current activity, a new root view, and the
            // library and data directories, with a slash appended to the library path.
            switch (type) {
                case NovelFileUtils.TYPE_EPUB:
                    reader.doAction(2, true, null);
                    reader.setActivity(FunctionWindowManager.getInstance().getCurrentActivity());
                    reader.setRootView(new QBFrameLayout(FunctionWindowManager.getInstance().getCurrentActivity()));
                    reader.setLibsPath(ReaderLibManager.getInstance().getLibPath() + "/", NovelDirs.getReaderDataDir());

                    break;
            }
        }
        return reader;
    }

    /**
     * forceNew creates a reader that is not cached. Otherwise the cached reader for type is
     * returned or created; a null result is stored as null, so the next call tries creating again.
     */
    public synchronized IReader getReader(int type, String path, boolean forceNew) {
        IReader reader = null;
        if (forceNew) {
            reader = createReader(type, path);
        } else {
            synchronized (readerCache) {
                reader = readerCache.get(type);
                if (reader == null) {
                    reader = createReader(type, path);
                    readerCache.put(type, reader);
                }
            }
        }
        return reader;
    }

    public void setParams(String bookPath, int bookType, int gotoChapter, int startChapter, int scrMode, String fontFlag, boolean payFlag) {
        readerParams.bookPath = bookPath;
        readerParams.bookType = bookType;
        readerParams.gotoChapter = gotoChapter;
        readerParams.startChapter = startChapter;
        readerParams.scrMode = scrMode;
        readerParams.fontFlag = fontFlag;
        readerParams.payFlag = payFlag;
    }

    public void preloadReader() {
        // Time and window are recorded before the cache check, so every call restarts the grace
        // period in releaseReaders even when a text reader is already cached.
        lastUseTime = SystemClock.elapsedRealtime();

        lastWindowId = BrowserWindowManager.getInstance().getCurrentWindow().getWindowId();

        boolean cached;
        synchronized (readerCache) {
            cached = readerCache.get(NovelFileUtils.TYPE_TXT) != null;
        }
        if (!cached) {
            // getReader on the background thread stores the reader in the cache, so a later
            // getReader for TYPE_TXT returns it; type 1 falls to the mttreader.jar branch of
            // createReader.
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    getReader(NovelFileUtils.TYPE_TXT, null, false);
                }
            });
        }
    }

    /**
     * Returns true when no book path is recorded or any stored setting differs; after
     * releaseReaders the stored path is empty, so the next call always returns true.
     */
    public boolean needReopen(String bookPath, int bookType, int gotoChapter, int startChapter, int scrMode, String fontFlag, boolean payFlag) {
        LogUtils.t("NovelReaderPool", "reOpenReader:" + bookPath + "," + bookType + "," + gotoChapter + "," + startChapter + "," + scrMode + "," + fontFlag + "," + readerParams.toString());
        boolean needReOpen =  TextUtils.isEmpty(readerParams.bookPath)
                || (!readerParams.bookPath.equals(bookPath))
                || readerParams.bookType != bookType
                || (readerParams.gotoChapter != gotoChapter)
                || (readerParams.startChapter != startChapter)
                || readerParams.scrMode != scrMode
                || (!readerParams.fontFlag.equals(fontFlag))
                || readerParams.payFlag != payFlag;
        return needReOpen;
    }

    public void releaseReaders() {
        // Skips the release while the host lists any window-to-novel-title entry, or while the
        // current window is the one preloadReader ran in and under 1000 ms have passed; for
        // example a preload at 10000 ms and a release at 10500 ms in that window keeps the
        // readers.
        if (NovelInHost.getInstance().getHostService().getWindowToNovelTitle().size() > 0
                || (BrowserWindowManager.getInstance().getCurrentWindow() != null
                && BrowserWindowManager.getInstance().getCurrentWindow().getWindowId() == lastWindowId
                && SystemClock.elapsedRealtime() - lastUseTime < 1000)) {
        } else {
            // Readers are copied out and the cache cleared under the lock, then finished outside
            // it.
            ArrayList<IReader> temps = new ArrayList<IReader>();

            synchronized (readerCache) {
                for (IReader reader : readerCache.values()) {
                    if (reader != null) {
                        temps.add(reader);
                    }
                }
                readerCache.clear();
            }

            for (IReader reader : temps) {
                reader.toFinish();
                reader.setListener(null);
            }

            // Resetting the stored settings makes needReopen report true for the next book opened.
            setParams("", -1, -1, -1, -1, "", false);
        }
    }
}
