/*
 * Checks NovelPaymentManager over its dataSource: a repeated save keeps only the new paid value, a
 * second manager on the same dataSource reads the stored records, a record stored by that other
 * manager reaches the first only after the app goes to the background, and purchases, like
 * NovelAdDataManager's ad records, are kept apart per logged-in account. Account switches go
 * through the AccountManager singleton, so the account block logs out in finally.
 */
package com.tencent.mtt.external.novel.base.engine;

import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchased-book records (S2) over their store, kept per account. */
@RunWith(RobolectricTestRunner.class)
public class NovelPaymentManagerTest {

    /**
     * Builds a record with only the book id, paid flag and status set.
     */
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
        // Saved again, 1001 takes paid = true, but the status must stay 1 from the first save, not
        // 5.
        payments.savePayment(payment("1001", true, 5));
        // A second manager on the same dataSource plays the other writer and, built now, must
        // already read 1001 from the store.
        NovelPaymentManager next = new NovelPaymentManager(payments.dataSource);
        assertTrue(next.findPayment("1001").paid);
        assertEquals(1, next.findPayment("1001").status);

        next.savePayment(payment("1002", true, 0));
        // The first manager does not yet see the record the other one stored.
        assertNull(payments.findPayment("1002"));
        // Pausing the opened book's activity puts the app in the background, after which the first
        // manager is expected to find 1002.
        openBook(0, "1001").pause();
        assertNotNull(payments.findPayment("1002"));

        // Purchases and ad exposure records belong to the account that made them; the guest keeps its own.
        NovelAdDataManager ads = context(0).getAdDataManager();
        AccountInfo first = account("first");
        AccountInfo second = account("second");
        try {
            AccountManager.getInstance().login(first);
            payments.savePayment(payment("3101", true, 0));
            // The banner's exposeUrl is "first-ad", the value hasAd looks for.
            ads.saveBanner(NovelAdDataManagerTest.banner("first-ad", 9, 3600));
            AccountManager.getInstance().login(second);
            // The second account sees neither the first account's purchase nor its ad.
            assertNull(payments.findPayment("3101"));
            assertFalse(hasAd(ads, "first-ad"));
            payments.savePayment(payment("3102", true, 0));
            AccountManager.getInstance().login(first);
            assertNotNull(payments.findPayment("3101"));
            assertNull(payments.findPayment("3102"));
            assertTrue(hasAd(ads, "first-ad"));
        } finally {
            // Logging out in finally keeps a failed assertion from leaving an account logged in
            // for later tests.
            AccountManager.getInstance().logout();
        }
        // Back as the guest, its own 1001 is visible again and the first account's purchase and ad
        // are not.
        assertNotNull(payments.findPayment("1001"));
        assertNull(payments.findPayment("3101"));
        assertFalse(hasAd(ads, "first-ad"));
    }

    static AccountInfo account(String name) {
        AccountInfo account = new AccountInfo();
        // The nanoTime suffix makes each id unique, so records stored under an earlier id cannot
        // match.
        account.qbId = name + "-" + System.nanoTime();
        return account;
    }

    static boolean hasAd(NovelAdDataManager ads, String url) {
        return ads.getAdList().stream().anyMatch(ad -> url.equals(ad.exposeUrl));
    }
}
