// Stand-in for the browser's URL classification.
package com.tencent.mtt.base.utils;

public class QBUrlUtils {
    /**
     * An Android intent url ("intent:..."), which starts an app.
     */
    public static boolean isAppLaunchUrl(String url) {
        return url != null && url.startsWith("intent:");
    }

    /**
     * A weixin:// url that carries a web page address.
     */
    public static boolean isWeixinPageUrl(String url) {
        return url != null && url.startsWith("weixin://") && (url.contains("http://") || url.contains("https://"));
    }
}
