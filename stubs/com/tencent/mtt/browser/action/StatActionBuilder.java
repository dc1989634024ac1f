// Stand-in for the browser's "open url" action: execute() hands the url to the app that views it.
package com.tencent.mtt.browser.action;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.AppContext;

public class StatActionBuilder {
    private final String url;
    private int openType;
    private byte fromWhere;

    public StatActionBuilder(String url) {
        this.url = url;
    }

    public StatActionBuilder setOpenType(int openType) {
        this.openType = openType;
        return this;
    }

    public StatActionBuilder setFromWhere(byte fromWhere) {
        this.fromWhere = fromWhere;
        return this;
    }

    public void execute() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("openType", openType);
            intent.putExtra("fromWhere", fromWhere);
            AppContext.getInstance().startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
