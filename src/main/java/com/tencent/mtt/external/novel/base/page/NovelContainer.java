/*
 * Maps page commands to novel page classes and stacks each new page with addPage; an unknown
 * command opens nothing. Each page's pageIndex is set to its command, so later lookups by type
 * find it. loadUrl2 stores the url on the container and passes it to the current page when that
 * page is native. The NovelContext is given at construction, and getNovelContext returns it.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.BasePage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.external.novel.base.util.NovelContext;

/**
 * The novel container of one app type: opens the novel pages by command, each on top of the
 * previous one. Mode 2 is the container inside a browser window; the content activity's
 * container uses mode 1.
 */
public class NovelContainer extends NovelBaseContainer {
    /**
     * Command ids of the pages that have none in the callers.
     */
    public static final int CMD_SELECTOR = 34;
    public static final int CMD_REPORT_ERROR = 35;
    /**
     * The page action that reads the content page's chapter aloud.
     */
    public static final int CMD_TTS = 36;

    final NovelContext novelContext;

    public NovelContainer(Context context, NovelContext novelContext, int mode) {
        // The base constructor asks for the novel context outside mode 2, before it is set here,
        // so the mode and its preparation follow once it is set.
        super(context, 2);
        this.novelContext = novelContext;
        pageMode = mode;
        // Only a non-native mode prepares the navigator, and that step needs the novelContext set
        // just above.
        if (!isNativeMode())
            getNovelContext().getNavigator().prepare();
    }

    @Override
    public void doOpenPage(int cmdId, Bundle bundle, boolean animation, Object obj) {
        LogUtils.t("NovelContainer", "doOpenPage(" + cmdId + ", " + bundle + ")");
        // Every page except the selector gets full-size layout params; the selector's constructor
        // takes none.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        NovelPageBase page;
        switch (cmdId) {
            case 21:
                page = new NovelContentPage(getContext(), params, this, bundle);
                break;
            case 23:
            // Commands 23 and 32 open the same page class; only the pageIndex differs between
            // them.
            case 32:
                page = new NovelWebPage(getContext(), params, this, bundle);
                break;
            case 30:
                page = new NovelQuanPage(getContext(), params, this, bundle);
                break;
            case CMD_SELECTOR:
                page = new NovelSelectorPage(getContext(), this, bundle);
                break;
            case CMD_REPORT_ERROR:
                page = new NovelReportErrorPage(getContext(), params, this, bundle);
                break;
            default:
                // An unknown command returns after the log line without adding a page, e.g.
                // command 99 leaves the stack unchanged.
                return;
        }
        // The command is the page's type, which findPageByType looks for.
        page.pageIndex = cmdId;
        addPage(page);
    }

    /**
     * The url is the container's (getRestoreUrl) and loads in the current page.
     */
    @Override
    public void loadUrl2(String url, int postDataType) {
        // The url is stored even when the current page is not native and so does not load it.
        this.url = url;
        BasePage page = getCurrentPage();
        if (page instanceof NativePage)
            ((NativePage) page).loadUrl(url);
    }

    @Override
    public NovelContext getNovelContext() {
        return novelContext;
    }
}
