// Stand-in for the browser's device guid service: one random guid for this process.
package com.tencent.mtt.base.wup;

import java.util.UUID;

public class GuidManager {
    private static final GuidManager INSTANCE = new GuidManager();
    private final String guid = UUID.randomUUID().toString().replace("-", "");

    public static GuidManager getInstance() {
        return INSTANCE;
    }

    public String getGuid() {
        return guid;
    }
}
