/*
 * Extends the base manager with this app type's handling. A content request marks a per-book task
 * in bookTaskExists, and the content reply (event 4) clears that mark once its serial stack runs
 * out; message 111 reads the map for the current book. Pay-info replies (event 18) store each
 * book's free serials in pendingSerials, which book removal discards along with the book's
 * requests. Messages posted to the handler drive prefetch (102), chapter notices (104), the first
 * shelf sync (107, which posts 116) and the return online (111). Unknown messages fall through to
 * the base.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.os.Message;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

/**
 * The data manager of one app type, made by its NovelContext. It routes the shelf and content
 * replies of the engine to the base, answers the messages the base posts to itself and keeps the
 * books' content tasks, the current book and the free chapters of paid books.
 */
public class NovelDataManager extends NovelDataBaseManager {
    public NovelDataManager(NovelContext context) {
        super(context);
    }

    /**
     * Requests still waiting for the removed books go with them.
     */
    @Override
    protected void onBooksRemoved(Collection<NovelBookInfo> books) {
        // pendingSerials is keyed by book id alone, so its entry goes whatever the cp of the
        // removed book.
        for (NovelBookInfo book : books) {
            cancelRequest(book.bookId, book.cpId);
            pendingSerials.remove(book.bookId);
        }
    }

    /**
     * The shelf books the guest stored on this device (the store keeps each user's books apart).
     */
    @Override
    protected ArrayList<NovelBookInfo> getGuidBooks(String newGuid) {
        // Reads the rows stored under the user id "default_user" with listType 0 and cpId 0.
        // ShelfStorage.query takes these as list 0 only and every cp, and returns the rows in _id
        // order. newGuid plays no part in the lookup.
        return shelfStorage.query("default_user", 0, 0);
    }

    /**
     * The current book is the shelf or history entry of the book being read.
     */
    @Override
    public void setCurrentBookId(String id) {
        // The base runs first. currentBook is then looked up with list 2 and cp 0, the same
        // arguments message 102 uses for the current book. The lookup can give null, as event 4's
        // null check shows.
        super.setCurrentBookId(id);
        currentBook = findShelfBookById(id, 2, 0);
    }

    /**
     * A book's task runs from its first content request to the reply that leaves no serial.
     */
    @Override
    public int requestContentWithStack(String sBookID, int sCpID, int payMode, Stack<Integer> nSerialIDStack, int iSortLevel, String sOuterURL, int iSourceType, int iContentType, String sChapterType,
                                       String sReqReason, boolean bForRead, ArrayList<BookCacheInfo> cacheMayFree, boolean sync) {
        // The mark goes in before the base sends the request, so it is there when event 4 comes to
        // clear it. A later request of the same book sets it again.
        bookTaskExists.put(sBookID, Boolean.TRUE);
        return super.requestContentWithStack(sBookID, sCpID, payMode, nSerialIDStack, iSortLevel, sOuterURL, iSourceType, iContentType, sChapterType,
                sReqReason, bForRead, cacheMayFree, sync);
    }

    /**
     * Event 1 brings the server shelf, event 4 the content to save (a content request carries no
     * book, so it gets the stored one), event 18 the pay infos whose free chapters the next
     * integrity check of the book takes, event 48 a chapter list that arrived.
     */
    @Override
    public void onNovelEvent(NovelEvent event) {
        // The base sees every event first; the branches below add this type's work on top of it.
        super.onNovelEvent(event);
        // The shelf is applied only on success, with event.data cast to GetShelfDataRsp and the
        // event's cp ids passed along.
        if (event.type == 1 && event.success) {
            updateDataFromServer((GetShelfDataRsp) event.data, event.cpIdArray, event.userCpId);
        } else if (event.type == 4) {
            BookRequestContext context = event.requestContext;
            // Event 4 is handled whatever its success. A reply with no book gets the stored book
            // of its id and cp, or a bare NovelBookInfo built from them when none is stored, so
            // saveBookContent always receives a book.
            if (context.book == null) {
                NovelBookInfo book = findShelfBookById(context.bookId, 2, context.cpId);
                context.book = book != null ? book : new NovelBookInfo(context.bookId, context.cpId);
            }
            saveBookContent((OptContentRsp) event.data, context, event.requestCode);
            // A null or empty serial stack means no chapter of the request is left, so the book's
            // task mark goes. With serials left, the mark stays until a later reply empties the
            // stack.
            if (context.extra.serialStack == null || context.extra.serialStack.isEmpty()) {
                bookTaskExists.remove(context.bookId);
            }
        } else if (event.type == 18 && event.success && event.data != null) {
            // Collects the serial ids of the chapters flagged free, in reply order: infos for
            // serials 5 (free), 6 (paid) and 7 (free) give [5, 7]. put replaces any earlier list
            // of the same book.
            ArrayList<Integer> free = new ArrayList<Integer>();
            for (ChapPayInfo info : (ArrayList<ChapPayInfo>) event.data) {
                if (info.free) {
                    free.add(info.serialId);
                }
            }
            pendingSerials.put(event.bookId, free);
        } else if (event.type == 48) {
            // The list that arrived becomes the book's list before the engine reads it back.
            updateChapterList(event.bookId, event.bindObj.chapters, false, false);
        }
    }

    /**
     * 102: the missing chapters of the current book are prefetched when the check asked to load.
     * 104: saved content changed the book's chapter record. 107: the delayed first shelf sync of a
     * signed-in user (116). 111: back online, parked requests go out and an interrupted task of
     * the current book is checked again.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Each handled case returns true, so the base never sees it; any other what goes to
        // super.handleMessage.
        switch (msg.what) {
            case 102:
                Stack<Integer> missing = (Stack<Integer>) msg.obj;
                NovelBookInfo book = findShelfBookById(currentBookId, 2, 0);
                // Prefetch needs arg1 of 1, a stored current book and a non-empty missing stack;
                // otherwise the message is only consumed. The request uses the book's own id, cp
                // and pay mode, source type 102, not for reading and not synchronous, so it marks
                // the book's task like any other request.
                if (msg.arg1 == 1 && book != null && !missing.isEmpty()) {
                    requestContentWithStack(book.bookId, book.cpId, book.payMode, missing, 0, "", 102, 0, "", "", false, null, false);
                }
                return true;
            case 104:
                notifyChapterListeners(((ContentSaveEvent) msg.obj).bookId);
                return true;
            case 107:
                // Guests get no sync. For a signed-in user, 116 goes out on mainHandler with an
                // array holding the task manager's cp id, that id alone in an Integer array, and
                // an empty chapter list.
                if (AccountManager.getInstance().isUserLoggedIn()) {
                    mainHandler.obtainMessage(116, new Object[]{taskManager.cpId, new Integer[]{taskManager.cpId}, new ArrayList<NovelChapter>()}).sendToTarget();
                }
                return true;
            case 111:
                // Parked tasks go out first, so the check sees the state after the flush. The
                // check runs only when the map holds FALSE for the current book; no entry, or
                // TRUE, skips it.
                flushPendingTasks();
                if (Boolean.FALSE.equals(bookTaskExists.get(currentBookId))) {
                    checkDataIntegrity(currentBookId, 0, 0, true);
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }
}
