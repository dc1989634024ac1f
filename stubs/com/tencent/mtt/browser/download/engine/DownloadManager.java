// Stand-in for the browser's download manager: runs download tasks on a background thread and tells each url's observers.
package com.tencent.mtt.browser.download.engine;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private final HashMap<String, ArrayList<TaskObserver>> observers = new HashMap<String, ArrayList<TaskObserver>>();
    private int nextTaskId = 1;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTaskObserver(String url, TaskObserver observer) {
        ArrayList<TaskObserver> list = observers.get(url);
        if (list == null) {
            list = new ArrayList<TaskObserver>();
            observers.put(url, list);
        }
        if (!list.contains(observer)) list.add(observer);
        DownloadTask task = tasks.get(url);
        if (task != null) task.addObserver(observer);
    }

    public synchronized void removeTaskObserver(String url, TaskObserver observer) {
        ArrayList<TaskObserver> list = observers.get(url);
        if (list != null) list.remove(observer);
        DownloadTask task = tasks.get(url);
        if (task != null) task.removeObserver(observer);
    }

    public synchronized DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    public void startDownload(DownloadInfo info) {
        DownloadTask task;
        synchronized (this) {
            task = new DownloadTask(nextTaskId++, info);
            tasks.put(info.url, task);
            ArrayList<TaskObserver> list = observers.get(info.url);
            if (list != null) {
                for (TaskObserver observer : list) task.addObserver(observer);
            }
        }
        task.mStatus = Task.STATUS_CREATED;
        task.fireObserverEvent();
        executor.execute(task);
    }

    public void restartTask(int taskId) {
        DownloadTask found = null;
        synchronized (this) {
            for (DownloadTask task : tasks.values()) {
                if (task.getTaskId() == taskId) found = task;
            }
        }
        if (found != null) {
            executor.execute(found);
        }
    }
}
