package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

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
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

/**
 * The book's reading page (command 21): the current chapter, from the store or else from the
 * server through the data manager, shown by the reader of the reader pool. A book that is neither
 * on the shelf nor in the history goes into the history, which brings its details from the server.
 */
public class NovelContentPage extends NovelPageBase implements AdCallback, NovelDataBaseManager.ChapterListener {
    /**
     * The reader action that gives the reader the text to show.
     */
    static final int READER_ACTION_TEXT = 1;
    /**
     * Content request code of a chapter asked for to be read now.
     */
    static final int CONTENT_READ_NOW = 100;

    final NovelBookInfo book;
    final IReader reader;
    boolean chaptersRequested = false;
    boolean contentRequested = false;

    public NovelContentPage(Context context, FrameLayout.LayoutParams params, PageHost pageHost, Bundle bundle) {
        super(context, params, pageHost, bundle);
        NovelDataBaseManager dataManager = getNovelContext().getDataManager();
        String bookId = arguments.getString("book_id", "");
        NovelBookInfo shelfBook = dataManager.findShelfBookById(bookId, 2, 0);
        if (shelfBook == null) {
            shelfBook = new NovelBookInfo(bookId, 0);
            dataManager.markBookAsHistory(shelfBook, 0);
        }
        book = shelfBook;
        if (book.getReadSerialId() <= 0) {
            book.setReadSerialId(1);
        }
        dataManager.setCurrentBookId(bookId);

        QBFrameLayout readerView = new QBFrameLayout(context);
        addView(readerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reader = getNovelContext().getReaderManager().getReader(NovelFileUtils.TYPE_TXT, null, false);
        reader.setRootView(readerView);
        ReaderSkinHelper skinHelper = new ReaderSkinHelper(getNovelContext());
        skinHelper.configBaseStabilityFeature(reader, -1, getNovelContext().layoutConfig.isPortrait(), bookId);
        skinHelper.configReaderFont(reader);
        skinHelper.configReaderSkin(reader, bookId);
        showText(ResourceUtils.getString(StringRes.novel_loading));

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
        if (ChapterInfo.findBySerialId(book.getReadSerialId(),
                dataManager.getChapterList(book.bookId, false, true, false, false)) == null) {
            if (chaptersRequested) {
                showText(ResourceUtils.getString(StringRes.offlineNoContent));
            } else {
                chaptersRequested = true;
                dataManager.requestChapters(book, 1);
            }
            return;
        }
        boolean fromNet = !contentRequested;
        contentRequested = true;
        dataManager.getNovelContent2(book.getReadSerialId(), book, fromNet, 0, "", CONTENT_READ_NOW, 0, false, false, false,
                new ResultCallback() {
                    @Override
                    public void onResult(Object item) {
                        ChapterContentInfo content = (ChapterContentInfo) item;
                        if (content != null && !TextUtils.isEmpty(content.content)) {
                            showText(TextUtils.isEmpty(content.serialName) ? content.content : content.serialName + "\n\n" + content.content);
                        } else if (failed) {
                            showText(ResourceUtils.getString(StringRes.offlineNoContent));
                        }
                    }
                });
    }

    void showText(String text) {
        reader.doAction(READER_ACTION_TEXT, text, null);
    }

    /**
     * The book's chapter list or content arrived (chapter listeners hear of both, the list on the
     * thread that saved it).
     */
    @Override
    public void onChapterChanged(String bookId) {
        if (book.bookId.equals(bookId)) {
            post(new Runnable() {
                public void run() {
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
        if ((event.type == 6 || event.type == 2) && !event.success && book.bookId.equals(event.bookId)) {
            loadChapter(true);
        }
    }

    @Override
    public String getTitle() {
        return book.bookName == null ? "" : book.bookName;
    }

    @Override
    public boolean handleCommand(int msgArg1, String msgCmd, String msgStr, boolean hostBatchEnd) {
        return false;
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
        getNovelContext().getEngine().removeObserver(this);
        getNovelContext().getDataManager().removeChapterListener(this);
        super.destroy();
    }
}
