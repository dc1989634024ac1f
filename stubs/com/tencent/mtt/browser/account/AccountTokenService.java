// Stand-in for the browser's sign-in token service: no sign-in server; a refresh answers failure for a guest and keeps a signed-in account's token.
package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.aidl.IRefreshTokenCallback;

public class AccountTokenService {
    public static final int RET_FAILED = -1;

    private static final AccountTokenService INSTANCE = new AccountTokenService();

    public static AccountTokenService getInstance() {
        return INSTANCE;
    }

    /**
     * Accepts the call and answers through the callback: the account as given when it is signed
     * in (its token stays valid), failure for a guest.
     */
    public boolean refreshToken(AccountInfo info, IRefreshTokenCallback callback) {
        if (info == null) {
            callback.onRefreshToken(null, RET_FAILED);
        } else {
            callback.onRefreshToken(info, 0);
        }
        return true;
    }
}
