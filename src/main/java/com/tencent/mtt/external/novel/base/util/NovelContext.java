/*
 * Builds and holds the shared objects of one novel app type. One database file per type backs the
 * shelf, ad, content, cache and payment stores, and the managers are built from this context after
 * them, so constructor order matters. Inner helper classes read the context's appContext, appType,
 * settings and storage directly. That ties folders, the window's bars and brightness, screen
 * orientation and the content activity's launch to the type. The data manager can be swapped after
 * construction through setDataManager, and getEngine always asks the current one.
 */
package com.tencent.mtt.external.novel.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.base.nativepage.TitleBarMetrics;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.bar.bottom.BottomBarConfig;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.archiver.ArchiverFactory;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.novel.base.engine.EpubProcessor;
import com.tencent.mtt.external.novel.base.engine.NovelAdDataManager;
import com.tencent.mtt.external.novel.base.engine.NovelAdStore;
import com.tencent.mtt.external.novel.base.engine.NovelCacheStore;
import com.tencent.mtt.external.novel.base.engine.NovelContentStore;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelDataManager;
import com.tencent.mtt.external.novel.base.engine.NovelDatabase;
import com.tencent.mtt.external.novel.base.engine.NovelDownloadHelper;
import com.tencent.mtt.external.novel.base.engine.NovelEngine;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.base.engine.NovelPaymentManager;
import com.tencent.mtt.external.novel.base.engine.NovelPaymentStore;
import com.tencent.mtt.external.novel.base.engine.NovelReaderPool;
import com.tencent.mtt.external.novel.base.engine.NovelSettings;
import com.tencent.mtt.external.novel.base.engine.NovelWebView;
import com.tencent.mtt.external.novel.base.engine.ReaderSkinHelper;
import com.tencent.mtt.external.novel.base.engine.ShelfStorage;
import com.tencent.mtt.external.novel.base.engine.UrlHandler;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.shelfbanner.ShelfBannerManager;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.res.StringRes;

import java.io.File;
import java.util.ArrayList;

/**
 * Everything one app type (0 or 1) of the novel module shares: its settings, stores, managers and
 * the helpers of its content window. The browser creates one per app type.
 */
public class NovelContext {
    public final Context appContext;
    /**
     * 0 or 1: picks the stat key family (AKH / AKP), the cp and the look of the app.
     */
    public final int appType;
    /**
     * Base key of the quality reports.
     */
    public final String reportTag;
    public final NovelSettings settings;
    /**
     * Made at field initialization, before the constructor body runs, so it already exists for the
     * managers built there.
     */
    public final Storage storage = new Storage();
    public final ShelfStorage shelfStorage;
    public final NovelAdStore adStore;
    public final UrlHandler urlHandler;
    public final LayoutConfig layoutConfig = new LayoutConfig();
    public final ImageCacheManager imageCache = ImageCacheManager.getInstance();
    public final ShelfNotifier shelfNotifier = new ShelfNotifier();
    public final ShelfHelper shelfHelper = new ShelfHelper();
    public final AppConfig appConfig;
    /**
     * The browser's interface of this app type; set by it.
     */
    public INovelInterface novelInterface;

    /**
     * Not final: the constructor sets a NovelDataManager that setDataManager may later replace.
     */
    NovelDataBaseManager dataManager;
    final NovelContentStore contentStore;
    final NovelOfflineManager cacheManager;
    /**
     * These helpers are made at field initialization and read this context's fields each time they
     * are called, not when they are made.
     */
    final TxtCacheManager txtCacheManager = new TxtCacheManager();
    final NovelDownloadHelper downloadHelper;
    final EpubProcessor epubProcessor;
    final ActivityHelper activityHelper = new ActivityHelper();
    final Navigator navigator = new Navigator();
    final NovelPaymentManager monthlyPayManager;
    final NovelPageManager novelPageManager = new NovelPageManager();
    final BookmarkManager bookmarkManager = new BookmarkManager();
    final TextManager textManager = new TextManager();
    final NovelAdDataManager adDataManager;
    final ShelfBannerManager shelfBannerManager;

    public NovelContext(Context appContext, int appType) {
        this.appContext = appContext;
        this.appType = appType;
        // With appType 1 the report key is novel_quality_1.
        this.reportTag = "novel_quality_" + appType;
        this.settings = new NovelSettings(appType);
        this.appConfig = new AppConfig();
        // Each app type gets its own database file, for example novel0.db, shared by all the
        // stores built below.
        NovelDatabase database = new NovelDatabase(appContext, "novel" + appType + ".db");
        this.shelfStorage = new ShelfStorage(database);
        this.adStore = new NovelAdStore(database);
        this.contentStore = new NovelContentStore(database);
        this.cacheManager = new NovelOfflineManager(new NovelCacheStore(database), this) {
        };
        this.monthlyPayManager = new NovelPaymentManager(new NovelPaymentStore(database));
        this.urlHandler = new UrlHandler(this);
        this.downloadHelper = new NovelDownloadHelper(this);
        this.epubProcessor = new EpubProcessor(this);
        // A manager handed this context here sees fields assigned further down, such as
        // adDataManager, as null if it reads them right away.
        this.dataManager = new NovelDataManager(this);
        this.adDataManager = new NovelAdDataManager(this);
        this.shelfBannerManager = new ShelfBannerManager(this);
    }

    public NovelDataBaseManager getDataManager() {
        return dataManager;
    }

    /**
     * The data manager is made by the app type's own code, which hands it in here.
     */
    void setDataManager(NovelDataBaseManager dataManager) {
        this.dataManager = dataManager;
    }

    public NovelEngine getEngine() {
        // Goes through the current data manager, so a manager set later serves the engine too.
        return dataManager.getTaskManager();
    }

    public NovelContentStore getContentStore() {
        return contentStore;
    }

    public NovelOfflineManager getCacheManager() {
        return cacheManager;
    }

    public TxtCacheManager getTxtCacheManager() {
        return txtCacheManager;
    }

    public NovelDownloadHelper getDownloadHelper() {
        return downloadHelper;
    }

    public EpubProcessor getEpubProcessor() {
        return epubProcessor;
    }

    /**
     * A new JS bridge for each web frame, which destroys it with itself.
     */
    public NovelWebView getWebView() {
        // Returns a new object on every call; nothing here keeps or reuses it.
        return new NovelWebView();
    }

    public ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public NovelPaymentManager getMonthlyPayManager() {
        return monthlyPayManager;
    }

    /**
     * The in-text ads of the books read (its records live in adStore).
     */
    public NovelAdDataManager getAdDataManager() {
        return adDataManager;
    }

    /**
     * The shelf banner and pop-up the browser pushes (kept under storage's "shelfbanner").
     */
    public ShelfBannerManager getShelfBannerManager() {
        return shelfBannerManager;
    }

    public NovelPageManager getNovelPageManager() {
        return novelPageManager;
    }

    public BookmarkManager getBookmarkManager() {
        return bookmarkManager;
    }

    public TextManager getTextManager() {
        return textManager;
    }

    /**
     * Returns the process-wide instance, the same for every app type.
     */
    public GuidManager getUserManager() {
        return GuidManager.getInstance();
    }

    public NovelReaderPool getReaderManager() {
        return NovelReaderPool.getInstance();
    }

    public MemoryManager getMemoryManager() {
        return MemoryManager.getInstance();
    }

    /**
     * The app type's own folders: data under the files dir, caches under the cache dir.
     */
    public class Storage {
        /**
         * Creates the folder and any parents on each call and returns it whether or not creation
         * succeeded.
         */
        private File dir(File parent, String name) {
            File dir = new File(parent, name);
            dir.mkdirs();
            return dir;
        }

        public File getDataDir() {
            // App type 0 uses files/novel0 and type 1 uses files/novel1, so the two never share
            // data.
            return dir(appContext.getFilesDir(), "novel" + appType);
        }

        public File getCacheDir() {
            // Same per-type naming under the cache dir, so the caches of the two types also stay
            // apart.
            return dir(appContext.getCacheDir(), "novel" + appType);
        }

        public File getDir(String name) {
            // Every sub-folder lives under the type's data folder: getDir("books") is
            // files/novel0/books for type 0.
            return dir(getDataDir(), name);
        }

        /**
         * The value of the key parameter of the url, or null.
         */
        public String getConfig(String url, String key) {
            // For url a?x=1 and key x this gives 1.
            return Uri.parse(url).getQueryParameter(key);
        }

        public File getBookDir(String bookId) {
            // Not created here: only the books folder above it is made.
            return new File(getDir("books"), bookId);
        }

        public File getLocalFileCacheDir() {
            return getDir("localfile");
        }

        public File getEpubFile(String fileName) {
            return new File(getLocalFileCacheDir(), fileName);
        }

        /**
         * Unpacks the epub file into the book's folder (or its subDir). The first element is the
         * folder, or "" when the file could not be unpacked.
         */
        public String[] extractEpubFile(String bookId, String subDir, String fileName) {
            // The target folder is books/bookId/subDir under the type's data folder.
            File dir = new File(getBookDir(bookId), subDir);
            IMttArchiver archiver = ArchiverFactory.createArchiver(appContext, getEpubFile(fileName).getAbsolutePath());
            // Short-circuits: a null archiver skips both calls and a failed open skips the
            // extract. Success needs open to return 8 and extract to return 0.
            boolean done = archiver != null && archiver.openFile() == 8 && archiver.extract(dir.getAbsolutePath()) == 0;
            // The file is closed whenever an archiver was made, even after a failed open or
            // extract.
            if (archiver != null) {
                archiver.closeFile();
            }
            return new String[]{done ? dir.getAbsolutePath() : ""};
        }
    }

    /**
     * The local books' copies in the local file cache; an epub copy is the file the epub
     * processor unpacks.
     */
    public class TxtCacheManager {
        public File getCacheFile(String bookId) {
            // An id judged to be an epub name gets .epub appended, so id x becomes file x.epub;
            // any other id is used as the file name unchanged.
            return storage.getEpubFile(NovelFileUtils.isEpubName(bookId) ? bookId + ".epub" : bookId);
        }

        public long getFreeSpace() {
            // Free space in bytes on the volume of the local file folder, which is created first.
            return storage.getLocalFileCacheDir().getUsableSpace();
        }
    }

    /**
     * The novel window and its bars: the status bar shows when the settings say so and the bars
     * are not hidden.
     */
    public class LayoutConfig {
        Window window;
        /**
         * Set by setBarsVisible; when set, it hides the status bar even when the settings show it.
         */
        boolean barsHidden;

        public void attachWindow(Window window) {
            this.window = window;
            // Applies the current bar state to the new window at once.
            updateBars();
            // The window starts at the brightness the slider saved, else at the system's.
            ReaderSkinHelper skinHelper = new ReaderSkinHelper(NovelContext.this);
            if (settings.isBrightnessCustomized()) {
                // The stored value divided by 255 gives the window's brightness fraction: 128
                // becomes about 0.50.
                skinHelper.setWindowBrightness(window, settings.getBrightness() / 255f);
            } else {
                skinHelper.applyAutoBrightness(window);
            }
        }

        public void detachWindow() {
            // After this, updateBars does nothing until a window is attached again.
            window = null;
        }

        public void updateBars() {
            if (window != null) {
                // Full screen when the bars are hidden or the status bar is off in settings; the
                // status bar shows only when neither holds.
                if (barsHidden || !settings.isStatusBarShow()) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }

        public void setBarsVisible(boolean visible) {
            barsHidden = !visible;
            updateBars();
        }

        public boolean isBarHidden() {
            return barsHidden;
        }

        public boolean isPortrait() {
            return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        public int getTopBarHeight() {
            return TitleBarMetrics.HEIGHT;
        }

        public int getBottomBarHeight() {
            return BottomBarConfig.barHeight;
        }

        public int getStatusBarHeight() {
            return DeviceUtils.getStatusBarHeight();
        }

        /**
         * With the bars hidden the reader also gets the navigation bar's height.
         */
        public int getExtraHeight() {
            // Looks up the system's navigation bar height resource; with no such resource, or with
            // the bars shown, the extra height is 0.
            int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
            return barsHidden && id > 0 ? Resources.getSystem().getDimensionPixelSize(id) : 0;
        }
    }

    /**
     * The content activity and the orientations: the novel's from the settings, the browser's main
     * activity's as handed over when the novel opened.
     */
    public class ActivityHelper {
        /**
         * The main activity's orientation to restore, unspecified until set.
         */
        public int mainActivityScreenPort = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        /**
         * Set to skip the book lookup of the next content window.
         */
        public boolean skipBookInfoOnce;
        Activity activity;

        public void onActivityStart(boolean doAnim, Activity activity) {
            this.activity = activity;
            // A new content window takes the reader's orientation from settings.
            resetOrientation(false);
        }

        /**
         * The content window closed: the main activity gets its orientation back.
         */
        public void onContentFinished(int pageId, String bookId, boolean b1, boolean b2, boolean b3) {
            activity = null;
            // The orientation goes back to the main activity once the content window is gone.
            resetOrientation(true);
        }

        /**
         * The orientation the window has: the main activity's own, the content window's as it was
         * last asked for, or before a content window the reader's setting.
         */
        public int getScreenOrientation(boolean mainActivity) {
            // Without a content window the setting's orientation is reported, not the main
            // activity's.
            return mainActivity ? mainActivityScreenPort : activity != null ? activity.getRequestedOrientation() : settings.getOrientation();
        }

        /**
         * The main activity gets its own orientation back, the content window the reader's setting.
         */
        public void resetOrientation(boolean mainActivity) {
            Activity target = mainActivity ? FunctionWindowManager.getInstance().getMainActivity() : activity;
            // With no main or content activity, nothing is changed.
            if (target != null) {
                target.setRequestedOrientation(mainActivity ? mainActivityScreenPort : settings.getOrientation());
            }
        }
    }

    /**
     * Opens the content activity from the browser.
     */
    public class Navigator {
        /**
         * Readies the reader before a content window opens.
         */
        public void prepare() {
            NovelReaderPool.getInstance().preloadReader();
        }

        public void startNovelActivity(Bundle bundle, boolean fromSearch, int enterAnim, int exitAnim) {
            // Adds app_type and book_from_search to the caller's bundle extras, so the
            // constructor's values win over any same keys in the bundle.
            Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
            Intent intent = new Intent(appContext, NovelProxyActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("app_type", appType);
            intent.putExtra("book_from_search", fromSearch);
            // With no current activity, the app context starts the activity, which needs a new
            // task. The orientation and transition are passed on only when a real activity starts
            // it.
            if (from == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } else {
                // Hands the starting activity's current orientation to the content activity as an
                // extra.
                intent.putExtra("main_activity_screen_port", from.getRequestedOrientation());
                from.startActivity(intent);
                from.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }

    /**
     * Keeps the novel pages of the browser up to date.
     */
    public class NovelPageManager {
        /**
         * The url of the browser page last selected.
         */
        public String pageUrl;

        public void onPageUrlChanged(String url, String title, boolean b1, boolean b2, boolean b3) {
            // Only the url is kept; the title and flags are ignored.
            pageUrl = url;
        }

        /**
         * The open novel container shows the book's new shelf state.
         */
        public void onBookAdded(String bookId, int type) {
            // Nothing happens when the browser gave no interface or its container is not a novel
            // container.
            View container = novelInterface != null ? novelInterface.getNovelContainer() : null;
            if (container instanceof NovelBaseContainer) {
                ((NovelBaseContainer) container).refreshStorePageStatus(bookId, type);
            }
        }
    }

    /**
     * The books' own folders (extracted files and marks).
     */
    public class BookmarkManager {
        public void removeBooks(ArrayList<String> bookIds) {
            for (String bookId : bookIds) {
                // Deletes each book's folder under books, with everything in it.
                FileUtils.deleteQuietly(storage.getBookDir(bookId));
            }
        }
    }

    public class TextManager {
        /**
         * The plain title of a chapter whose name is not known: "chapter N".
         */
        public String getChapterTitle(String bookId, int serialId, long offset, int type) {
            // Only serialId is used: with serial 12 the format string gets 12 as its one argument.
            return ResourceUtils.formatString(StringRes.novel_progress_chapter_format, new Object[]{serialId});
        }
    }

    public class ShelfNotifier {
        /**
         * The server's notice about the synced shelf is shown to the user.
         */
        public void onShelfSynced(String notice) {
            // An empty or null notice shows no toast.
            if (!TextUtils.isEmpty(notice)) {
                ToastUtils.show(notice, 0);
            }
        }
    }

    public class ShelfHelper {
        /**
         * The shelf and progress sync flags last received, sent back with a shelf request.
         */
        public String getSyncData() {
            UserSettingManager settings = UserSettingManager.getInstance();
            // The two flags are joined with a comma: flags a and b give a,b.
            return settings.getShelfSyncFlag() + "," + settings.getProgressSyncFlag();
        }
    }

    public class AppConfig {
        /**
         * Fixed when the context is made: SDK 28 and app type 1 give android;28;1.
         */
        public final String clientInfo = "android;" + Build.VERSION.SDK_INT + ";" + appType;
    }
}
