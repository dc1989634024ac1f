/*
 * Declares the callback a novel seek bar calls with its value, the touch action and which bar
 * moved.
 */
package com.tencent.mtt.external.novel.base.page;

/**
 * Listener types of the novel seek bars.
 */
public interface NovelSeekBar {
    interface Observer {
        /**
         * @param kind 0 chapter progress, 1 brightness
         */
        void onValueChanged(int value, int action, int kind);
    }
}
