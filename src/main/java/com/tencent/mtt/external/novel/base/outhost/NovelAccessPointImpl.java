/*
 * Routes host calls to one of two novel modules, chosen by an integer app type that defaults to 0
 * when it is absent or cannot be parsed. init fills a two-slot array of module proxies, and
 * moduleAt turns an app type into a slot after a bounds check. Single-module calls resolve one
 * proxy, through accessInterface in accessByAppType or through getModuleInstance in
 * queryByAppType. cancelRecover, clearTmpFiles, the title map and the login callbacks fan out to
 * both slots. init must run before the methods that loop over modules, because they read the array
 * without a null check.
 */
package com.tencent.mtt.external.novel.base.outhost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.module.IModuleImpl;
import com.tencent.mtt.browser.module.ModuleProxy;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小说模块接入点，按appType（0或1）分发到对应的小说模块。
 */
@SuppressLint("UseSparseArrays")
public class NovelAccessPointImpl implements IModuleImpl, INovelAccessPoint {
    /**
     * Filled on the first getInstance call and returned unchanged by every later call.
     */
    static NovelAccessPointImpl instance = null;

    /**
     * Indexed by app type. It stays null until init sets it to exactly two slots, and either slot
     * may hold null.
     */
    ModuleProxy<?>[] modules = null; // 小说业务入口的类。

    private NovelAccessPointImpl() {

    }

    /**
     * 获取单例。
     */
    public static NovelAccessPointImpl getInstance() {
        if (instance == null) {
            instance = new NovelAccessPointImpl();
        }
        return instance;
    }

    /**
     * Reads the int stored under "app_type". A null Bundle or a missing key yields 0, so such
     * calls route to slot 0.
     */
    int parseAppType(Bundle bundle) {
        int appType = 0;
        if (bundle != null) {
            if (bundle.containsKey("app_type")) {
                appType = bundle.getInt("app_type");
            }
        }
        return appType;
    }

    /**
     * Reads "apptype" from a JSON object string. A JSONException from malformed text is swallowed,
     * so bad text and a missing key both give 0.
     */
    int parseAppType(String param_str) {
        int appType = 0;
        try {
            JSONObject jsobj = new JSONObject(param_str);
            if (jsobj.has("apptype")) {
                appType = jsobj.getInt("apptype");
            }
        } catch (JSONException e) {
        }
        return appType;
    }

    /**
     * 根据appType值，确定对应小说入口的类。
     */
    ModuleProxy<INovelInterface> moduleAt(int appType) {
        // Returns null before init or for a type outside 0..length-1. For example, with the
        // two-slot array, type 2 or -1 gives null.
        return (this.modules != null && appType >= 0 && appType < this.modules.length) ? (ModuleProxy<INovelInterface>) this.modules[appType] : null;
    }

    /**
     * Null when moduleAt finds no proxy or when the proxy's accessInterface returns null.
     */
    public INovelInterface accessByAppType(int appType) {
        INovelInterface intf = null;
        ModuleProxy<INovelInterface> o = moduleAt(appType);
        if (o != null) {
            intf = (INovelInterface) o.accessInterface();
        }
        return intf;
    }

    public INovelInterface accessByAppType(Bundle option) {
        return accessByAppType(parseAppType(option));
    }

    public INovelInterface accessByAppType(String param_str) {
        return accessByAppType(parseAppType(param_str));
    }

    /**
     * Only proxies whose getModuleInstance result is an INovelInterface are told to cancel. Null
     * slots and other results fail the instanceof check and are skipped.
     */
    public void cancelRecover() {
        ModuleProxy<?>[] list_o = this.modules;
        for (ModuleProxy<?> o : list_o) {
            if (o != null) {
                Object module = o.getModuleInstance();
                if (module instanceof INovelInterface) {
                    INovelInterface intf = (INovelInterface) module;
                    intf.cancelRecover();
                }
            }
        }
    }

    /**
     * Uses the same filtering as cancelRecover: only instantiated INovelInterface modules clear
     * their files.
     */
    public void clearTmpFiles() {
        ModuleProxy<?>[] list_o = this.modules;
        for (ModuleProxy<?> o : list_o) {
            if (o != null) {
                Object module = o.getModuleInstance();
                if (module instanceof INovelInterface) {
                    INovelInterface intf = (INovelInterface) module;
                    intf.clearTmpFiles();
                }
            }
        }
    }

    /**
     * Acts only when the activity FunctionWindowManager returns for id 125 is a
     * NovelProxyActivity. The flag becomes finishWithAnim's first argument, and the second is
     * false.
     */
    public void finishNovelContentActivityAtOnce(boolean recover_content_window_or_not) {
        Activity high_priority = FunctionWindowManager.getInstance().getActivity(125);
        if (high_priority instanceof NovelProxyActivity) {
            NovelProxyActivity novel_window = (NovelProxyActivity) high_priority;
            novel_window.finishWithAnim(recover_content_window_or_not, false);
        }
    }

    public String getVersion() {
        return "20160628_185639";
    }

    @Override
    public Map<Integer, String> getWindowToNovelTitle() {
        // Module maps are merged in slot order. For a window id present in both maps, putAll lets
        // slot 1's title overwrite slot 0's.
        Map<Integer, String> result_map = new HashMap<Integer, String>();
        ModuleProxy<?>[] list_o = this.modules;
        for (ModuleProxy<?> o : list_o) {
            if (o != null) {
                Object module = o.getModuleInstance();
                if (module instanceof INovelInterface) {
                    INovelInterface intf = (INovelInterface) module;
                    Map<Integer, String> sub_map = intf.getWindowToNovelTitle();
                    if (sub_map != null) {
                        result_map.putAll(sub_map);
                    }
                }
            }
        }
        return result_map;
    }

    @Override
    public void init(ModuleProxy<INovelInterface> srv0, ModuleProxy<INovelInterface> srv1) {
        // Each call replaces the whole array, discarding any proxies stored earlier.
        this.modules = new ModuleProxy<?>[2];
        this.modules[0] = srv0;
        this.modules[1] = srv1;
    }

    @Override
    public void jsEx_LoginFailed(int erroCode, String msg, IX5WebView web, int notify_type) {
        // The event goes to app types 0 and then 1. Each is skipped when accessByAppType yields
        // null.
        int[] app_types = {0, 1};
        for (int app_type : app_types) {
            INovelInterface n_intf = accessByAppType(app_type);
            if (n_intf != null) {
                n_intf.jsEx_LoginFailed(erroCode, msg, web, notify_type);
            }
        }
    }

    @Override
    public void jsEx_LoginSuccess(IX5WebView web, int notify_type) {
        // Same fan-out as the failure callback: each app type that resolves to a module is told,
        // in order 0 then 1.
        int[] app_types = {0, 1};
        for (int app_type : app_types) {
            INovelInterface n_intf = accessByAppType(app_type);
            if (n_intf != null) {
                n_intf.jsEx_LoginSuccess(web, notify_type);
            }
        }
    }

    public int jsEx_ReqBrowser(String requestParams, String result, String callback, IX5WebView iWebView, int notify_Type) {
        int ret = 0;
        // The app type is parsed from the result string, not from requestParams. 0 is returned
        // when no module serves that type.
        INovelInterface n_intf = accessByAppType(result);
        if (n_intf != null) {
            ret = n_intf.jsEx_ReqBrowser(requestParams, result, callback, iWebView, notify_Type);
        }
        return ret;
    }

    public INovelInterface queryByAppType(int appType) {
        INovelInterface intf = null;
        ModuleProxy<INovelInterface> o = moduleAt(appType);
        if (o != null) {
            intf = (INovelInterface) o.getModuleInstance();
        }
        return intf;
    }

    public INovelInterface queryByAppType(Bundle option) {
        return queryByAppType(parseAppType(option));
    }

    /**
     * Returns the first module, in slot order, whose window-to-novel-id map has window_id as a
     * key; the int is boxed to Integer for the lookup. Returns null when no map matches.
     */
    public INovelInterface queryByWindowId(int window_id) {
        INovelInterface result_interface = null;
        ModuleProxy<?>[] list_o = this.modules;
        for (ModuleProxy<?> o : list_o) {
            Object module = o != null ? o.getModuleInstance() : null;
            if (module instanceof INovelInterface) {
                INovelInterface intf = (INovelInterface) module;
                Map<?, ?> map = intf.getWindowToNovelID();
                if (map != null && map.containsKey(window_id)) {
                    result_interface = intf;
                    break;
                }
            }
        }
        return result_interface;
    }

    /**
     * Finds the module that owns the window and lets it switch. The fallback below runs only when
     * the module's switchToNovel returns false.
     */
    public void switchToNovel(int gotoWindowWhenFinish) {
        INovelInterface n_intf = queryByWindowId(gotoWindowWhenFinish);
        if (n_intf != null) {
            if (!n_intf.switchToNovel(gotoWindowWhenFinish)) {
                // 需要走兜底逻辑，即小说内容窗口先关掉。
                Activity high_priority = FunctionWindowManager.getInstance().getActivity(125);
                if (high_priority instanceof NovelProxyActivity) {
                    // The content activity is started before the proxy activity is finished. The
                    // finish uses the arguments true and false, the same pair the content window
                    // uses when BACK cannot go back.
                    n_intf.startNovelContentActivityAtOnce(gotoWindowWhenFinish);
                    // 走快速结束的结束逻辑。
                    ((NovelProxyActivity) high_priority).finishWithAnim(true, false);
                }
            }
        }
    }
}
