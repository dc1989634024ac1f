// Stand-in for the browser's push registration request.
package com.tencent.mtt.browser.push.data;

public class PushUserReq {
    public String uid;
    public String feature;
    public String url;
}
