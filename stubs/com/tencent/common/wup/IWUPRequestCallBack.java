// Stand-in for the browser's WUP request callback interface.
package com.tencent.common.wup;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWUPRequestCallBack extends IInterface {
    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException;

    void onWUPTaskFail(WUPRequestBase request);
}
