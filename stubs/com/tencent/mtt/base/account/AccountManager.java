// Stand-in for the browser's account service: a guest that is not logged in.
package com.tencent.mtt.base.account;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public String getAccountName() {
        return "";
    }
}
