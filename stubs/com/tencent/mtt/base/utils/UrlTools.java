// Stand-in for the browser's URL checks.
package com.tencent.mtt.base.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlTools {
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(Uri.parse(url.trim()).getScheme());
    }

    /**
     * The extension of the url's last path segment ("txt" for ".../book.txt?a=1"), or "".
     */
    public static String getUrlSuffix(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null) return "";
        int dot = segment.lastIndexOf('.');
        return dot < 0 ? "" : segment.substring(dot + 1);
    }
}
