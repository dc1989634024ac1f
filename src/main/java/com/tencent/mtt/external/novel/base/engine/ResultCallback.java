/*
 * Gets the loaded object typed only as Object, so callers cast it.
 */
package com.tencent.mtt.external.novel.base.engine;

/**
 * Receives the result of an asynchronous load.
 */
public interface ResultCallback {
	void onResult(Object result);
}
