// Stand-in for the browser's task dealer: an observer that hears only when a task has finished (completed or failed).
package com.tencent.mtt.base.dealer;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

public abstract class TaskDealer implements TaskObserver {
    public abstract void onTaskFinished(Task task);

    public void onTaskCreated(Task task) {
    }

    public void onTaskStarted(Task task) {
    }

    public void onTaskProgress(Task task) {
    }

    public void onTaskExtEvent(Task task) {
    }

    public void onTaskCompleted(Task task) {
        onTaskFinished(task);
    }

    public void onTaskFailed(Task task) {
        onTaskFinished(task);
    }
}
