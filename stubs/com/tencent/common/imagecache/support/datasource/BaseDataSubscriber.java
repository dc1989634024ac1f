// Stand-in for the browser's async data subscriber: onNewResult/onFailure hand the source to the subclass.
package com.tencent.common.imagecache.support.datasource;

public abstract class BaseDataSubscriber<T> {
    public void onNewResult(DataSource<T> dataSource) {
        onNewResultImpl(dataSource);
    }

    public void onFailure(DataSource<T> dataSource) {
        onFailureImpl(dataSource);
    }

    protected abstract void onNewResultImpl(DataSource<T> dataSource);

    protected abstract void onFailureImpl(DataSource<T> dataSource);
}
