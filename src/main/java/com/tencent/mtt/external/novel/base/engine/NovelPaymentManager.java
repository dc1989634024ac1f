/*
 * Keeps book payment records in a list loaded lazily from a NovelPaymentStore and writes each
 * change through to the store. Registering as a user switch and application state listener lets
 * either event clear paymentsLoaded, so the next getPayments reloads from the store; findPayment
 * and savePayment both read through it.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.account.UserSwitchListener;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;

import java.util.ArrayList;

/**
 * 付费相关的维护与管理。
 */
public class NovelPaymentManager implements UserSwitchListener, FunctionWindowManager.ApplicationStateListener {

    ArrayList<NovelDownloadItem> payments = new ArrayList<NovelDownloadItem>();
    public boolean paymentsLoaded = false;
    NovelPaymentStore dataSource = null;

    public NovelPaymentManager(NovelPaymentStore dataSource) {
        this.dataSource = dataSource;
        AccountManager.getInstance().addUserSwitchListener(this);
        FunctionWindowManager.getInstance().register(this);
    }

    public NovelDownloadItem findPayment(String bookId) {
        ArrayList<NovelDownloadItem> payments = getPayments();
        for (NovelDownloadItem item : payments) {
            if (item.bookId.equals(bookId))
                return item;
        }
        return null;
    }

    /**
     * A reload replaces the list reference, so a list obtained earlier is no longer the one this
     * class changes.
     */
    public ArrayList<NovelDownloadItem> getPayments() {
        if (!paymentsLoaded) {
            payments = dataSource.loadAll();
            LogUtils.t("NovelPaymentDataManager", "getBookPayments size:"+payments.size());
            for (NovelDownloadItem item: payments) {
                LogUtils.t("NovelPaymentDataManager", "pay info:"+item.toString());
            }
            paymentsLoaded = true;
        }

        return payments;
    }

    /**
     * For a known bookId only the paid flag is copied onto the stored item before the store
     * update; a new bookId is appended and inserted.
     */
    public void savePayment(NovelDownloadItem payment) {
        NovelDownloadItem item = findPayment(payment.bookId);
        if (item != null) {
            item.paid = payment.paid;
            this.dataSource.update(item);
        } else {
            getPayments().add(payment);
            this.dataSource.insert(payment);
        }
    }

    @Override
    public void onApplicationState(FunctionWindowManager.WindowMode mode) {
        paymentsLoaded = false;
    }

    @Override
    public void onUserSwitch(String oldUser, String newUser) {
        paymentsLoaded = false;

    }

    /**
     * Clears memory and store before adding the new items; paymentsLoaded is left as it is, so a
     * pending reload reads the same items back from the store.
     */
    public void replacePayments(ArrayList<NovelDownloadItem> items) {
        payments.clear();
        dataSource.deleteAll();
        payments.addAll(items);
        dataSource.insertAll(items);
    }

}
