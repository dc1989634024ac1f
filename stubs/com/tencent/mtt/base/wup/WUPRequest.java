// Stand-in for the browser's WUP request class.
package com.tencent.mtt.base.wup;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;

public class WUPRequest extends WUPRequestBase {
    public WUPRequest(String servantName, String funcName, IWUPRequestCallBack callBack) {
        super(servantName, funcName, callBack);
    }
}
