// Stand-in for the browser's broadcast dispatcher: receives connectivity broadcasts and hands them to the observers.
package com.tencent.mtt.browser.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.mtt.AppContext;

import java.util.concurrent.CopyOnWriteArrayList;

public class BroadcastDispatcher extends BroadcastReceiver {
    private static final BroadcastDispatcher INSTANCE = new BroadcastDispatcher();
    private final CopyOnWriteArrayList<BroadcastObserver> observers = new CopyOnWriteArrayList<BroadcastObserver>();
    private boolean registered = false;

    public static BroadcastDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void addBroadcastObserver(BroadcastObserver observer) {
        observers.addIfAbsent(observer);
        if (!registered) {
            AppContext.getInstance().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (BroadcastObserver observer : observers) {
            observer.onBroadcastReceiver(intent);
        }
    }
}
