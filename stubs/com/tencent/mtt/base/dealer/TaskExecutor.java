// Stand-in for the browser's task executor: runs each task on a background thread.
package com.tencent.mtt.base.dealer;

import com.tencent.mtt.base.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Task task) {
        executor.execute(task);
    }
}
