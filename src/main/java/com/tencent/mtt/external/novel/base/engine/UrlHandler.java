/*
 * Matches a url against the ten urls of the sys config the data manager holds, either by prefix or
 * by the path without its query. It also adds the guid and extra parameters to a url's query
 * without overriding ones it already has.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.util.Map;

/**
 * Tells the novel urls of the server's system config apart and completes the urls the module
 * opens.
 */
public class UrlHandler {
    final NovelContext context;

    public UrlHandler(NovelContext context) {
        this.context = context;
    }

    /**
     * type indexes the config's urls: 0 shelf, 1 store (book pages), 2 search, 3 rank, 4 my book
     * circles, 5 after-reading page, 6 category, 7 feedback, 8 help, 9 activity. flag 1 takes
     * every url under the configured one; flag 0 only the same page, whatever its query.
     */
    public boolean isUrlOfType(String url, int type, byte flag) {
        NovelSysConfig config = context.getDataManager().getSysConfig();
        // No config yet, or no url, matches nothing; so does an empty configured url below.
        if (config == null || url == null) {
            return false;
        }
        String[] urls = {config.strShelfUrl, config.strStoreUrl, config.strSearchUrl, config.strRankUrl, config.strMyCirclesUrl,
                config.strAfterReadingUrl, config.strCategoryUrl, config.strFeedbackUrl, config.strHelpUrl, config.strActivityUrl};
        // type must be 0 to 9, or the array index throws.
        String typeUrl = urls[type];
        if (TextUtils.isEmpty(typeUrl)) {
            return false;
        }
        // Any flag other than 1 uses the path comparison.
        if (flag == 1) {
            return url.startsWith(typeUrl);
        }
        // Both sides drop everything from the first '?': configured "book/list?x=1" and url
        // "book/list?y=2" match here, while prefix mode would reject them.
        return url.split("\\?")[0].equals(typeUrl.split("\\?")[0]);
    }

    /**
     * Adds the device guid and the given parameters to the url's query, each unless already there.
     */
    public String appendParams(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // Presence is tested on the url as given, so existing values are never replaced. Example:
        // "page?a=1" with a=2 and b=3 gives page?a=1&guid=(device guid)&b=3.
        if (uri.getQueryParameter("guid") == null) {
            builder.appendQueryParameter("guid", GuidManager.getInstance().getGuid());
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (uri.getQueryParameter(param.getKey()) == null) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        return builder.build().toString();
    }
}
