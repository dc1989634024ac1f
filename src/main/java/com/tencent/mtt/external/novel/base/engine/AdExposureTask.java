package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The exposure ping of a shown ad: one GET of its expose url.
 */
public class AdExposureTask extends Task {

    public AdExposureTask(String exposeUrl, TaskObserver observer) {
        mTaskUrl = exposeUrl;
        addObserver(observer);
    }

    @Override
    public void doRun() {
        mStatus = STATUS_STARTED;
        fireObserverEvent();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mTaskUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            mStatus = connection.getResponseCode() < 400 ? STATUS_COMPLETED : STATUS_FAILED;
            connection.disconnect();
        } catch (Exception e) {
            mStatus = STATUS_FAILED;
        }
        fireObserverEvent();
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }
}
