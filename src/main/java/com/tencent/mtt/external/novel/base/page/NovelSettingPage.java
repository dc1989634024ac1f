/*
 * Setting item styled with a novel theme whose background uses the theme's normal and pressed icon
 * ids; switchSkin reloads the theme resources before the inherited skin switch.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;

import com.tencent.mtt.browser.setting.item.SettingItem;
import com.tencent.mtt.uifw2.base.ui.widget.TabBarView;

public class NovelSettingPage extends SettingItem {

	public void setCollapsed(boolean collapse) {
		collapsed = collapse;
	}

	public NovelSettingPage(Context context, int pageType) {
		super(context, pageType, new NovelThemeRes(), false);
		setBackgroundIds(0, themeRes.iconNormalId, 0,
				themeRes.iconPressedId);
	}

	public TabBarView tabBar = null;

	@Override
	public void switchSkin() {
		if (themeRes != null) {
			themeRes.reloadResources();
		}
		super.switchSkin();
	}
}
