/*
 * It has a single method, so an anonymous class or a lambda can receive the events.
 */
package com.tencent.mtt.external.novel.base.engine;

/**
 * Receives the engine's NovelEvents on the main thread, once registered through
 * NovelEngine.addListener.
 */
public interface AdCallback {
	void onNovelEvent(NovelEvent event);
}
