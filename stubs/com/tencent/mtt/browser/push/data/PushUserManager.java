// Stand-in for the browser's push user manager: keeps each registration it is given.
package com.tencent.mtt.browser.push.data;

import java.util.ArrayList;

public class PushUserManager {
    private static final PushUserManager instance = new PushUserManager();

    public final ArrayList<PushUserReq> requests = new ArrayList<PushUserReq>();

    public static PushUserManager getInstance() {
        return instance;
    }

    public synchronized void update(PushUserReq req) {
        requests.add(req);
    }
}
