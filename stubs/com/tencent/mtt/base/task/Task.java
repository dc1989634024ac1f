// Stand-in for the browser's task base class: run() calls doRun(); fireObserverEvent() tells the observers the current status.
package com.tencent.mtt.base.task;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Task implements Runnable {
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_PROGRESS = 5;

    public volatile int mStatus;
    protected volatile boolean mCanceled;
    protected String mTaskUrl;
    protected final CopyOnWriteArrayList<TaskObserver> mObservers = new CopyOnWriteArrayList<TaskObserver>();

    public abstract void doRun();

    public abstract void cancel();

    public void run() {
        doRun();
    }

    public void addObserver(TaskObserver observer) {
        mObservers.addIfAbsent(observer);
    }

    public void removeObserver(TaskObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Calls each observer's callback for mStatus: 1 created, 2 started, 3 completed, 4 failed,
     * 5 progress; any other status is an extended event.
     */
    public void fireObserverEvent() {
        for (TaskObserver observer : mObservers) {
            switch (mStatus) {
                case STATUS_CREATED:
                    observer.onTaskCreated(this);
                    break;
                case STATUS_STARTED:
                    observer.onTaskStarted(this);
                    break;
                case STATUS_COMPLETED:
                    observer.onTaskCompleted(this);
                    break;
                case STATUS_FAILED:
                    observer.onTaskFailed(this);
                    break;
                case STATUS_PROGRESS:
                    observer.onTaskProgress(this);
                    break;
                default:
                    observer.onTaskExtEvent(this);
                    break;
            }
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public String getTaskUrl() {
        return mTaskUrl;
    }

    public int getStatus() {
        return mStatus;
    }
}
