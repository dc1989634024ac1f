// Stand-in for the browser's task base class: run() calls doRun().
package com.tencent.mtt.base.task;

public abstract class Task implements Runnable {
    public volatile int mStatus;

    public abstract void doRun();

    public abstract void cancel();

    public void run() {
        doRun();
    }
}
