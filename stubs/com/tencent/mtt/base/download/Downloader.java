// Stand-in for the browser's small-download queue: runs the added tasks on a background thread.
package com.tencent.mtt.base.download;

import com.tencent.mtt.base.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public void addTask(Task task) {
        executor.execute(task);
    }
}
