// Stand-in for the browser's token-refresh callback interface.
package com.tencent.mtt.browser.account.aidl;

import android.os.IInterface;

import com.tencent.mtt.base.account.AccountInfo;

public interface IRefreshTokenCallback extends IInterface {
    void onRefreshToken(AccountInfo userInfo, int ret);
}
