// Stand-in for the browser's thread pools: real background HandlerThreads and executors.
package com.tencent.common.threadpool;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowserExecutorSupplier {
    private static final BrowserExecutorSupplier INSTANCE = new BrowserExecutorSupplier();
    private static final ExecutorService backgroundTasks = Executors.newCachedThreadPool();
    private static final ExecutorService ioTasks = Executors.newSingleThreadExecutor();
    private final ExecutorService dbTasks = Executors.newSingleThreadExecutor();
    private static HandlerThread shortTimeThread;
    private static HandlerThread longTimeThread;

    public static abstract class BackgroundRunable implements Runnable {
        public abstract void doRun();

        public void run() {
            doRun();
        }
    }

    public static BrowserExecutorSupplier getInstance() {
        return INSTANCE;
    }

    public static void postForBackgroundTasks(BackgroundRunable runnable) {
        backgroundTasks.execute(runnable);
    }

    public static void postForIoTasks(BackgroundRunable runnable) {
        ioTasks.execute(runnable);
    }

    public void postForDbTasks(BackgroundRunable runnable) {
        dbTasks.execute(runnable);
    }

    public static synchronized Looper getLooperForRunShortTime() {
        if (shortTimeThread == null) {
            shortTimeThread = new HandlerThread("RunShortTime");
            shortTimeThread.start();
        }
        return shortTimeThread.getLooper();
    }

    public static synchronized Looper getLooperForRunLongTime() {
        if (longTimeThread == null) {
            longTimeThread = new HandlerThread("RunLongTime");
            longTimeThread.start();
        }
        return longTimeThread.getLooper();
    }
}
