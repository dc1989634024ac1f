// Stand-in for the UI framework's skin-switch callback of views.
package com.tencent.mtt.uifw2.base.resource;

public interface SkinSwitchable {
    void switchSkin();
}
