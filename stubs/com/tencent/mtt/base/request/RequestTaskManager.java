// Stand-in for the browser's request queue: runs added request tasks on a background thread.
package com.tencent.mtt.base.request;

import com.tencent.mtt.base.task.Task;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestTaskManager {
    private static final RequestTaskManager INSTANCE = new RequestTaskManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<Task>();

    public static RequestTaskManager getInstance() {
        return INSTANCE;
    }

    public void addTask(RequestTask task) {
        tasks.add(task);
        executor.execute(task);
    }

    /**
     * Forgets the task; one that has not finished yet is canceled.
     */
    public void removeTask(Task task) {
        if (tasks.remove(task) && task.mStatus != Task.STATUS_COMPLETED && task.mStatus != Task.STATUS_FAILED) {
            task.cancel();
        }
    }
}
