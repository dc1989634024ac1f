package com.tencent.mtt.external.novel.base.engine;

/**
 * Marks the novel data manager; it declares no callback of its own.
 */
public interface NovelDataListener {
}
