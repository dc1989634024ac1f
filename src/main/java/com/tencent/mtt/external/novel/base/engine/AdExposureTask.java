/*
 * Adds nothing to RequestTask except its constructor, which passes the expose url and the observer
 * straight to RequestTask.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.base.request.RequestTask;
import com.tencent.mtt.base.task.TaskObserver;

/**
 * The exposure ping of a shown ad: one request of its expose url, made by the browser's request
 * task.
 */
public class AdExposureTask extends RequestTask {

    public AdExposureTask(String exposeUrl, TaskObserver observer) {
        super(exposeUrl, observer);
    }
}
