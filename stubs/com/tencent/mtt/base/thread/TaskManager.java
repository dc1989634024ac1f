// Stand-in for the browser's task queue: runs the added tasks one after another on a background thread.
package com.tencent.mtt.base.thread;

import com.tencent.mtt.base.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Task task) {
        executor.execute(task);
    }
}
