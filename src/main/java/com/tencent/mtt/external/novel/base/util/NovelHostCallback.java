/*
 * Gives code a single way to reach its host's NovelContext.
 */
package com.tencent.mtt.external.novel.base.util;

/**
 * Anything that runs inside a novel host and can hand out its NovelContext.
 */
public interface NovelHostCallback {
    NovelContext getNovelContext();
}
