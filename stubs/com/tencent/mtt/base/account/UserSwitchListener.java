// Stand-in for the browser's account-switch callback.
package com.tencent.mtt.base.account;

public interface UserSwitchListener {
    void onUserSwitch(String oldUserId, String newUserId);

    default void onAccountChanged() {
    }
}
