/*
 * Drives one book's reading view. The constructor resolves the book, adding an unknown one to the
 * history, and starts at serial 1 when no read serial is recorded. It then sets up a text reader
 * from the pool, builds the sliders, registers with the engine and data manager, and calls
 * loadChapter. loadChapter is the only path to the text: it requests the chapter list if the list
 * lacks the read serial, then asks the data manager for the content and shows it. Arrivals call
 * loadChapter again on the UI thread, and failure events call it with failed set.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.nativepage.TitleBarMetrics;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.engine.AdCallback;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.engine.ReaderSkinHelper;
import com.tencent.mtt.external.novel.base.engine.ResultCallback;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.tts.NovelTTSController;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

import java.util.ArrayList;

/**
 * The book's reading page (command 21): the current chapter, from the store or else from the
 * server through the data manager, shown by the reader of the reader pool. A book that is neither
 * on the shelf nor in the history goes into the history, which brings its details from the server.
 * At its foot the chapter slider (with its tip above it) jumps to a chapter and the brightness
 * slider sets the window's brightness.
 */
public class NovelContentPage extends NovelPageBase implements AdCallback, NovelDataBaseManager.ChapterListener,
        NovelSeekBar.Observer {
    /**
     * The reader action that gives the reader the text to show.
     */
    static final int READER_ACTION_TEXT = 1;
    /**
     * Content request code of a chapter asked for to be read now.
     */
    static final int CONTENT_READ_NOW = 100;

    /**
     * The book is fixed for the page's lifetime; the slider only changes its read serial.
     */
    final NovelBookInfo book;
    final IReader reader;
    final NovelProgressBar progressBar;
    /**
     * Set once the chapter list has been requested and never cleared. A later pass that still
     * misses the chapter therefore shows the no-content text instead of asking again.
     */
    boolean chaptersRequested = false;
    /**
     * Cleared when the slider picks another chapter, so the first content call for each chapter
     * passes fromNet true and later calls pass false.
     */
    boolean contentRequested = false;
    /**
     * The chapter's text, which the page action NovelContainer.CMD_TTS reads aloud.
     */
    String chapterText = "";
    /**
     * Null until the first TTS command. Each new command destroys the previous controller before
     * creating another.
     */
    public NovelTTSController ttsController;

    public NovelContentPage(Context context, FrameLayout.LayoutParams params, PageHost pageHost, Bundle bundle) {
        super(context, params, pageHost, bundle);
        NovelDataBaseManager dataManager = getNovelContext().getDataManager();
        // Without a book_id argument, the default "" is looked up like any other id.
        String bookId = arguments.getString("book_id", "");
        NovelBookInfo shelfBook = dataManager.findShelfBookById(bookId, 2, 0);
        if (shelfBook == null) {
            // An unknown book becomes a new NovelBookInfo marked as history, so the page always
            // has a book to read.
            shelfBook = new NovelBookInfo(bookId, 0);
            dataManager.markBookAsHistory(shelfBook, 0);
        }
        book = shelfBook;
        // A read serial of 0 or below counts as unset, and reading starts at serial 1.
        if (book.getReadSerialId() <= 0) {
            book.setReadSerialId(1);
        }
        dataManager.setCurrentBookId(bookId);

        QBFrameLayout readerView = new QBFrameLayout(context);
        addView(readerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The reader comes from the shared reader manager as a TXT reader; the page only ever
        // hands it whole strings through showText.
        reader = getNovelContext().getReaderManager().getReader(NovelFileUtils.TYPE_TXT, null, false);
        reader.setRootView(readerView);
        ReaderSkinHelper skinHelper = new ReaderSkinHelper(getNovelContext());
        skinHelper.configBaseStabilityFeature(reader, -1, getNovelContext().layoutConfig.isPortrait(), bookId);
        skinHelper.configReaderFont(reader);
        skinHelper.configReaderSkin(reader, bookId);
        // The loading text stays up until a loadChapter result or a failure replaces it.
        showText(ResourceUtils.getString(StringRes.novel_loading));

        QBLinearLayout sliders = new QBLinearLayout(context);
        sliders.setOrientation(LinearLayout.VERTICAL);
        TextItemView tipView = new TextItemView(context);
        tipView.setGravity(Gravity.CENTER);
        // INVISIBLE, unlike GONE, keeps the tip's height, so the sliders keep their place when the
        // tip shows.
        tipView.setVisibility(INVISIBLE);
        sliders.addView(tipView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The progress bar starts with an empty list, and loadChapter fills it once the list
        // contains the read serial.
        progressBar = new NovelProgressBar(context, getNovelContext(), book, new ArrayList<ChapterInfo>(), tipView, true);
        // Registering as an observer routes slider releases to onValueChanged.
        progressBar.observers.add(this);
        sliders.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, TitleBarMetrics.HEIGHT));
        sliders.addView(new NovelBrightnessSeekBar(context, getNovelContext()),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, TitleBarMetrics.HEIGHT));
        addView(sliders, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Both registrations come before loadChapter, so the results of the requests it starts can
        // reach onNovelEvent and onChapterChanged.
        getNovelContext().getEngine().addListener(this);
        dataManager.addChapterListener(this);
        loadChapter(false);
    }

    /**
     * The chapter list is asked for once when it lacks the chapter, the content once when the store
     * lacks it. A list that still lacks the chapter, or a failed content request, shows the
     * no-content text.
     */
    void loadChapter(final boolean failed) {
        NovelDataBaseManager dataManager = getNovelContext().getDataManager();
        // The list is fetched from the data manager on every pass, so a list saved since the last
        // pass is picked up.
        ArrayList<ChapterInfo> chapters = dataManager.getChapterList(book.bookId, false, true, false, false);
        // For example, read serial 12 with a list of 10 entries: the first pass requests the
        // chapters, and the pass after the list arrives still misses and shows no content.
        if (ChapterInfo.findBySerialId(book.getReadSerialId(), chapters) == null) {
            if (chaptersRequested) {
                showText(ResourceUtils.getString(StringRes.offlineNoContent));
            } else {
                chaptersRequested = true;
                dataManager.requestChapters(book, 1);
            }
            // Returning here leaves the progress bar and the reader untouched until the list
            // arrives.
            return;
        }
        progressBar.setChapters(chapters);
        // The slider is placed at the read serial against the list size, e.g. serial 3 of 120.
        progressBar.setProgress(book.getReadSerialId(), chapters.size(), true, false);
        // fromNet is captured before the flag is set. The first call for a chapter passes true;
        // when onChapterChanged calls again after the content arrives, the call passes false.
        final boolean fromNet = !contentRequested;
        contentRequested = true;
        dataManager.getNovelContent(book.getReadSerialId(), book, fromNet, 0, "", CONTENT_READ_NOW, 0, false, false, false,
                new ResultCallback() {
                    /**
                     * Content without text that the server sent (an unpaid chapter, a title only)
                     * shows the no-content text; without text before that, the server is asked.
                     */
                    @Override
                    public void onResult(Object item) {
                        ChapterContentInfo content = (ChapterContentInfo) item;
                        // On the fromNet call, text is shown only when the text is non-empty; on a
                        // later call, even empty text is shown. An empty fromNet answer waits for
                        // a later pass unless failed is set.
                        if (content != null && (!TextUtils.isEmpty(content.content) || !fromNet)) {
                            // A null text becomes an empty string, so the TTS controller never
                            // gets null.
                            chapterText = content.content == null ? "" : content.content;
                            String text = chapterText.length() > 0 ? chapterText : ResourceUtils.getString(StringRes.offlineNoContent);
                            // A chapter name goes above the text with a blank line between, e.g.
                            // "Chapter 3\n\n..."; without a name only the text shows.
                            showText(TextUtils.isEmpty(content.serialName) ? text : content.serialName + "\n\n" + text);
                        } else if (failed) {
                            // Reached for a null content, or an empty fromNet answer, when failed
                            // is set; otherwise the current text stays.
                            showText(ResourceUtils.getString(StringRes.offlineNoContent));
                        }
                    }
                });
    }

    void showText(String text) {
        // Every message, the loading and no-content texts included, goes to the reader as the same
        // text action.
        reader.doAction(READER_ACTION_TEXT, text, null);
    }

    /**
     * The book's chapter list or content arrived (chapter listeners hear of both, the list on the
     * thread that saved it).
     */
    @Override
    public void onChapterChanged(String bookId) {
        // Changes to other books are ignored.
        if (book.bookId.equals(bookId)) {
            // post moves the reload onto the view's UI thread, because the list may be saved on
            // another thread.
            post(new Runnable() {
                public void run() {
                    // The reload passes failed false, so an empty answer does not show no content
                    // yet.
                    loadChapter(false);
                }
            });
        }
    }

    /**
     * The book's chapter list (6) or content (2) could not be had.
     */
    @Override
    public void onNovelEvent(NovelEvent event) {
        // Only failures for this page's book count; successful arrivals are handled through
        // onChapterChanged.
        if ((event.type == 6 || event.type == 2) && !event.success && book.bookId.equals(event.bookId)) {
            // With failed set, a content answer without text shows the no-content text. A chapter
            // still missing does too, because chaptersRequested is already set.
            loadChapter(true);
        }
    }

    /**
     * The chapter slider let go on another chapter: that chapter is read.
     */
    @Override
    public void onValueChanged(int value, int action, int kind) {
        // Only a release on a different serial acts; dragging, or releasing on the current serial,
        // changes nothing.
        if (kind == 0 && action == MotionEvent.ACTION_UP && value != book.getReadSerialId()) {
            book.setReadSerialId(value);
            // Resetting these gives the new chapter a fromNet request, and keeps TTS from reading
            // the old chapter's text.
            contentRequested = false;
            chapterText = "";
            showText(ResourceUtils.getString(StringRes.novel_loading));
            loadChapter(false);
        }
    }

    @Override
    public String getTitle() {
        // A null name gives an empty title.
        return book.bookName == null ? "" : book.bookName;
    }

    /**
     * The host's page action NovelContainer.CMD_REPORT_ERROR reports an error in the chapter being
     * read: the report page opens with the book's id, name, author and chapter. NovelContainer.CMD_TTS
     * reads the chapter aloud from its start.
     */
    @Override
    public boolean handleCommand(int msgArg1, String msgCmd, String msgStr, boolean hostBatchEnd) {
        if (msgArg1 == NovelContainer.CMD_TTS) {
            if (ttsController != null)
                ttsController.destroy();
            // The controller gets the text as it stands now, which is empty before any content has
            // loaded; a later chapter change does not update it.
            ttsController = new NovelTTSController(getNovelContext(), book, chapterText);
            ttsController.play();
            return true;
        }
        // Any other command goes back to the host as not handled.
        if (msgArg1 != NovelContainer.CMD_REPORT_ERROR) {
            return false;
        }
        // The chapter name comes from the cached chapter; when none is cached, the serial name is
        // empty.
        ChapterInfo chapter = getNovelContext().getDataManager().loadCachedChapter(book.bookId, book.getReadSerialId());
        // The page's own arguments are copied and then overlaid, so the report page also gets
        // everything this page was opened with.
        Bundle bundle = new Bundle(arguments);
        bundle.putString("book_id", book.bookId);
        bundle.putString("book_title", getTitle());
        bundle.putString("book_author_name", book.author);
        bundle.putString("book_serial_name", chapter == null ? "" : chapter.serialName);
        ((NovelBaseContainer) getPageHost()).openPage(msgArg1, bundle, true);
        return true;
    }

    /**
     * Reading is full screen.
     */
    @Override
    protected boolean supportsFullscreen() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void destroy() {
        // Any TTS controller is destroyed along with the page.
        if (ttsController != null)
            ttsController.destroy();
        getNovelContext().getEngine().removeObserver(this);
        // Removing the listener stops onChapterChanged from posting reloads to a destroyed page.
        getNovelContext().getDataManager().removeChapterListener(this);
        super.destroy();
    }
}
