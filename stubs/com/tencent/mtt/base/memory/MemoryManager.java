// Stand-in for the browser's memory manager: this stand-in holds no caches of its own to release.
package com.tencent.mtt.base.memory;

public class MemoryManager {
    private static final MemoryManager INSTANCE = new MemoryManager();

    public static MemoryManager getInstance() {
        return INSTANCE;
    }

    public void releaseMemory() {
    }
}
