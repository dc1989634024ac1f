/*
 * Runs a one-off network check on a new thread per call and passes 2 or 3 to the listener.
 */
package com.tencent.mtt.external.novel.base.report;

import com.tencent.common.http.Apn;

/**
 * Tests the network off the caller's thread and hands the result to the listener: 2 when the
 * network is up, 3 when it is down.
 */
public class PingStateManager {
    private static final PingStateManager INSTANCE = new PingStateManager();

    public static PingStateManager getInstance() {
        return INSTANCE;
    }

    public void ping(final PingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener is called on the ping thread, not the caller's, so it must hand any
                // UI work back itself.
                listener.onPingState(Apn.isNetworkConnected() ? 2 : 3);
            }
        }, "NovelPing").start();
    }

    public interface PingListener {
        void onPingState(int state);
    }
}
