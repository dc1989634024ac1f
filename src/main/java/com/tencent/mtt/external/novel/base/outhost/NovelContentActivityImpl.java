/*
 * Binds the content activity to one NovelContext. It builds the activity's container in mode 1,
 * saves the open book's reading progress through the data manager, and keeps the screen on while
 * the reading page reads aloud. saveContent looks the book up by bookId on every call. onStop
 * saves only when the activity is going to the background, not when it is finishing.
 */
package com.tencent.mtt.external.novel.base.outhost;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelContainer;
import com.tencent.mtt.external.novel.base.page.NovelContentPage;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/**
 * The content activity's side of one app type: its container, and the book's reading record kept
 * when the window closes with its content cached or goes to the background.
 */
public class NovelContentActivityImpl extends NovelContentActivityBase {
    final NovelContext novelContext;

    public NovelContentActivityImpl(NovelContext novelContext) {
        this.novelContext = novelContext;
    }

    @Override
    protected NovelBaseContainer createContainer(QbActivityBase activity) {
        // Mode 1 marks the content activity's container, as opposed to mode 2 used inside a
        // browser window.
        return new NovelContainer(activity, novelContext, 1);
    }

    /**
     * The book's record is saved now when forced, otherwise on the main thread's next turn.
     */
    @Override
    public void saveContent(boolean force) {
        NovelDataBaseManager dataManager = novelContext.getDataManager();
        NovelBookInfo book = dataManager.findShelfBookById(bookId, 2, 0);
        // A book that the store does not find gets no record saved, and nothing reports it.
        if (book != null) {
            // The book's current readOffset is the position that gets saved.
            dataManager.saveReadProgress(book, force ? -1 : 0, book.readOffset);
        }
    }

    /**
     * The reading page asks for the screen to stay on beyond the lock time of the settings while
     * it reads aloud.
     */
    @Override
    public boolean isPageStatusOn() {
        Object page = novelContainer != null ? novelContainer.getCurrentPage() : null;
        // True only when the current page is a NovelContentPage whose ttsController exists and is
        // reading. A missing container or any other page gives false.
        return page instanceof NovelContentPage && ((NovelContentPage) page).ttsController != null
                && ((NovelContentPage) page).ttsController.isReading();
    }

    /**
     * Reading aloud started or stopped: the screen is kept on again by the page's status.
     */
    public void keepScreenOn() {
        // Without a windowHelper the call does nothing.
        if (windowHelper != null) {
            windowHelper.keepScreenOn(isPageStatusOn());
        }
    }

    @Override
    public NovelContext getNovelContext() {
        return novelContext;
    }

    /**
     * A window that goes to the background keeps its book's record; a finishing one has had
     * beforFinish.
     */
    @Override
    public void onStop(boolean isFinishing, QbActivityBase activity) {
        if (!isFinishing) {
            saveContent(false);
        }
    }
}
