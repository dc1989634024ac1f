// Stand-in for the browser's async data source: hands out the result of one asynchronous job.
package com.tencent.common.imagecache.support.datasource;

public interface DataSource<T> {
    T getResult();
}
