// Stand-in for the browser's URL helpers.
package com.tencent.common.utils;

import android.net.Uri;

public class UrlUtils {
    public static boolean isFileUrl(String url) {
        return url != null && url.regionMatches(true, 0, "file:", 0, 5);
    }

    public static boolean isJavascript(String url) {
        return url != null && url.regionMatches(true, 0, "javascript:", 0, 11);
    }

    public static String decode(String s) {
        return s == null ? null : Uri.decode(s);
    }

    /**
     * Trims the url and gives a scheme-less address the http scheme.
     */
    public static String prepareUrl(String url) {
        if (url == null) return null;
        url = url.trim();
        return url.contains("://") || url.startsWith("/") ? url : "http://" + url;
    }
}
