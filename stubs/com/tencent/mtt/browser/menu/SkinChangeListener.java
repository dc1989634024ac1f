// Stand-in for the browser's skin-change listener type, handed to pages.
package com.tencent.mtt.browser.menu;

public interface SkinChangeListener {
}
