/*
 * Makes sure only one cache-update task runs per file path at a time. execute registers a task
 * under its filePath and then runs it either on the task executor or inline. A later call for the
 * same path with a master task waits until the running task reaches status 3 or the master is
 * canceled. When a task finishes, onTaskFinished frees the path, queues EPUB processing for EPUB
 * books and wakes any waiting callers.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.dealer.TaskDealer;
import com.tencent.mtt.base.dealer.TaskExecutor;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.util.concurrent.ConcurrentHashMap;

public class FileCacheUpdateDealer extends TaskDealer {
    EpubProcessor.EpubProcessListener listener = null;

    /**
     * Keyed by filePath; an entry lives from execute until onTaskFinished removes it.
     */
    final ConcurrentHashMap<String, TxtCacheUpdateTask> runningTasks = new ConcurrentHashMap<String, TxtCacheUpdateTask>();

    NovelContext novelContext = null;

    public FileCacheUpdateDealer(NovelContext context) {
        novelContext = context;
    }

    @Override
    public void onTaskFinished(Task task) {
        // The cast holds because execute registers this dealer as an observer only on
        // TxtCacheUpdateTask instances.
        TxtCacheUpdateTask cacheTask = (TxtCacheUpdateTask) task;
        LogUtils.t("NovelFileCacheUpdateDealer", "onTaskFinished:" + cacheTask.bookId);
        cacheTask.removeObserver(this);
        // Removing the path lets a later execute for the same file start a new task.
        runningTasks.remove(cacheTask.filePath);
        if (NovelFileUtils.isEpubName(cacheTask.bookId)) {
            if (listener != null) {
                // The listener is added again each time an EPUB task finishes, so it must be set
                // through setListener before that.
                novelContext.getEpubProcessor().addListener(listener);
            }
            novelContext.getEpubProcessor().addProcessor(cacheTask.bookId, "", 3, 2, false, null, 1);
        }
        synchronized (this) {
            // Wakes callers waiting in execute so they check the status again without waiting out
            // the rest of their 500 ms timeout.
            notifyAll();
        }
    }

    // 监听epub解码状态
    public void setListener(EpubProcessor.EpubProcessListener l) {
        listener = l;
    }

    public boolean execute(TxtCacheUpdateTask task, Task master) {
        LogUtils.t("NovelFileCacheUpdateDealer", "execute(task=" + task.filePath + ", master=" + master + ")");
        boolean run = false;
        // Registering and checking are one step, so of two calls for the same path only one starts
        // the task.
        TxtCacheUpdateTask runningTask = runningTasks.putIfAbsent(task.filePath, task);
        if (runningTask == null) {
            LogUtils.t("NovelFileCacheUpdateDealer", "任务未在执行 fullPath=" + task.filePath);
            run = true;

            task.mStatus = 1;
            task.addObserver(this);

            // With no master the task runs asynchronously; with a master it runs on the caller's
            // thread, so execute returns only after it ends.
            if (master == null) {
                TaskExecutor.getInstance().execute(task);
            } else {
                task.run();
            }
        } else {

            LogUtils.t("NovelFileCacheUpdateDealer", "任务已在执行中 fullPath=" + task.filePath);

            // Without a master, a duplicate call returns false at once without waiting.
            if (master != null) {
                // The 500 ms timeout keeps the loop checking for cancellation; an interrupt is
                // swallowed and the loop goes on.
                while (runningTask.mStatus != 3 && !master.isCanceled()) {
                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                LogUtils.t("NovelFileCacheUpdateDealer", "任务已执行完毕 fullPath=" + task.filePath);
            }
        }
        return run;
    }

}
