// Stand-in for the browser's WUP transport: no network; a background thread hands each request to the pluggable server (the replacement novel server by default).
package com.tencent.mtt.base.wup;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPResponseBase;

import novelserver.NovelServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WUPTaskProxy {
    /**
     * Answers one request; a null answer or an exception counts as a failed request.
     */
    public interface Server {
        WUPResponseBase handle(WUPRequest request) throws Exception;
    }

    /**
     * The replacement novel server unless another is set. With none set, every request fails.
     */
    public static volatile Server server = new NovelServer();

    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void send(final WUPRequest request) {
        sender.execute(new Runnable() {
            public void run() {
                IWUPRequestCallBack callBack = request.getRequestCallBack();
                WUPResponseBase response = null;
                try {
                    Server s = server;
                    if (s != null) {
                        response = s.handle(request);
                    }
                } catch (Exception e) {
                    response = null;
                }
                if (callBack == null) {
                    return;
                }
                if (response == null) {
                    callBack.onWUPTaskFail(request);
                } else {
                    try {
                        callBack.onWUPTaskSuccess(request, response);
                    } catch (Exception e) {
                        callBack.onWUPTaskFail(request);
                    }
                }
            }
        });
    }
}
