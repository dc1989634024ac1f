// Stand-in for the browser's page interface: what a page host asks of its pages.
package com.tencent.mtt.base.page;

import android.view.KeyEvent;

import com.tencent.mtt.browser.menu.SkinChangeListener;
import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

public interface BasePage extends PageView, SkinSwitchable {
    void active();

    void deactive();

    boolean isActive();

    void destroy();

    String getTitle();

    String getUrl();

    void refresh();

    void reload();

    boolean dispatchKeyEvent(KeyEvent event);

    boolean isSwitchSkinByMyself();

    boolean needsGetureBackForwardAnimation(int mode, boolean left);

    void onImageLoadConfigChanged();

    boolean isSelectMode();

    void removeSelectionView();

    void setSkinChangeListener(SkinChangeListener listener);

    void removeSkinChangeListener();
}
