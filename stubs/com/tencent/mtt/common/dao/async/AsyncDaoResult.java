// Stand-in for the browser's async DAO result: runs one store job on the database thread and hands its result to the subscribers on the main thread.
package com.tencent.mtt.common.dao.async;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.imagecache.support.datasource.BaseDataSubscriber;
import com.tencent.common.imagecache.support.datasource.DataSource;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncDaoResult<T> implements DataSource<T> {
    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BaseDataSubscriber<T>> subscribers = new ArrayList<BaseDataSubscriber<T>>();
    private T result;
    private boolean done;
    private boolean failed;

    public AsyncDaoResult(final Callable<T> job) {
        DB_THREAD.execute(new Runnable() {
            public void run() {
                T value = null;
                boolean error = false;
                try {
                    value = job.call();
                } catch (Exception e) {
                    error = true;
                }
                finish(value, error);
            }
        });
    }

    private synchronized void finish(T value, boolean error) {
        result = value;
        failed = error;
        done = true;
        for (BaseDataSubscriber<T> subscriber : subscribers) {
            deliver(subscriber);
        }
        subscribers.clear();
    }

    private void deliver(final BaseDataSubscriber<T> subscriber) {
        handler.post(new Runnable() {
            public void run() {
                if (failed) {
                    subscriber.onFailure(AsyncDaoResult.this);
                } else {
                    subscriber.onNewResult(AsyncDaoResult.this);
                }
            }
        });
    }

    public synchronized void subscribe(BaseDataSubscriber<T> subscriber) {
        if (done) {
            deliver(subscriber);
        } else {
            subscribers.add(subscriber);
        }
    }

    public synchronized T getResult() {
        return result;
    }
}
