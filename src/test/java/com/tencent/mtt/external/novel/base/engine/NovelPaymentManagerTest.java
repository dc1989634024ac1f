package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchased-book records (S2) over their store. */
@RunWith(RobolectricTestRunner.class)
public class NovelPaymentManagerTest {

    static NovelDownloadItem payment(String bookId, boolean paid, int status) {
        NovelDownloadItem item = new NovelDownloadItem();
        item.bookId = bookId;
        item.paid = paid;
        item.status = status;
        return item;
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // A record saved again takes only its paid value; the store keeps the records for the next
    // start, and a record another writer stored is read once the app has been in the background.
    @Test
    public void purchasedBooksAreKeptInTheStore() {
        NovelTestSupport.initModules();
        NovelPaymentManager payments = context(0).getMonthlyPayManager();
        payments.savePayment(payment("1001", false, 1));
        payments.savePayment(payment("1001", true, 5));
        NovelPaymentManager next = new NovelPaymentManager(payments.dataSource);
        assertTrue(next.findPayment("1001").paid);
        assertEquals(1, next.findPayment("1001").status);

        next.savePayment(payment("1002", true, 0));
        assertNull(payments.findPayment("1002"));
        openBook(0, "1001").pause();
        assertNotNull(payments.findPayment("1002"));
    }
}
