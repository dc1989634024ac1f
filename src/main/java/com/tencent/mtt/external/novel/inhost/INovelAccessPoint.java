/*
 * Declares the calls the browser makes on the novel module as a whole: wiring it to two module
 * proxies, reading per-window novel titles and relaying web login results.
 */
package com.tencent.mtt.external.novel.inhost;

import com.tencent.mtt.browser.module.ModuleProxy;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.Map;

/**
 * The novel module's entry point as the browser sees it.
 */
public interface INovelAccessPoint {
    void init(ModuleProxy<INovelInterface> srv0, ModuleProxy<INovelInterface> srv1);

    Map<Integer, String> getWindowToNovelTitle();

    void jsEx_LoginFailed(int erroCode, String msg, IX5WebView web, int notify_type);

    void jsEx_LoginSuccess(IX5WebView web, int notify_type);
}
