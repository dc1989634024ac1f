// Stand-in for the browser's account service: a guest that is not logged in until a caller logs in.
package com.tencent.mtt.base.account;

import java.util.concurrent.CopyOnWriteArrayList;

public class AccountManager {
    public static final String GUEST_USER_ID = "default_user";

    private static final AccountManager INSTANCE = new AccountManager();
    private final CopyOnWriteArrayList<UserSwitchListener> listeners = new CopyOnWriteArrayList<UserSwitchListener>();
    private volatile AccountInfo currentUser;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the given account in (null logs out) and tells the listeners about the switch.
     */
    public void login(AccountInfo info) {
        String oldUserId = getCurrentUserId();
        currentUser = info;
        String newUserId = getCurrentUserId();
        for (UserSwitchListener l : listeners) {
            l.onUserSwitch(oldUserId, newUserId);
            l.onAccountChanged();
        }
    }

    public void logout() {
        login(null);
    }

    public void addUserSwitchListener(UserSwitchListener listener) {
        listeners.addIfAbsent(listener);
    }

    public boolean isUserLoggedIn() {
        return currentUser != null;
    }

    public AccountInfo getCurrentUserInfo() {
        return currentUser;
    }

    public String getCurrentUserId() {
        AccountInfo info = currentUser;
        return info == null ? GUEST_USER_ID : info.qbId;
    }

    public String getAccountName() {
        AccountInfo info = currentUser;
        return info == null ? "" : info.nickName;
    }

    public int getAccountType() {
        AccountInfo info = currentUser;
        return info == null ? 0 : info.accountType;
    }

    public boolean isQQAccount() {
        return getAccountType() == AccountInfo.TYPE_QQ;
    }

    public boolean isWXAccount() {
        return getAccountType() == AccountInfo.TYPE_WX;
    }

    public boolean hasToken() {
        AccountInfo info = currentUser;
        return info != null && info.qqOrWxToken != null && info.qqOrWxToken.length() > 0;
    }
}
