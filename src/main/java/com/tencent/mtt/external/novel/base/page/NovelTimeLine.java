/*
 * Declares the callback a novel timeline calls with its progress, the touch action and which
 * timeline it is.
 */
package com.tencent.mtt.external.novel.base.page;

/**
 * Listener types of the novel timelines.
 */
public interface NovelTimeLine {
    interface Listener {
        /**
         * @param kind 2 auto-read progress
         */
        void onProgressChanged(float progress, int action, int kind);
    }
}
