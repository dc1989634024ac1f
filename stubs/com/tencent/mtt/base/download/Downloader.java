// Stand-in for the browser's small-download queue: keeps the added tasks and runs each on a background thread.
package com.tencent.mtt.base.download;

import com.tencent.mtt.base.task.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Every task added, in order.
     */
    public final List<Task> tasks = new CopyOnWriteArrayList<Task>();

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public void addTask(Task task) {
        tasks.add(task);
        executor.execute(task);
    }
}
