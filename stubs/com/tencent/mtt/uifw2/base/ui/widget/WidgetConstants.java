// Stand-in for the UI framework's widget constants.
package com.tencent.mtt.uifw2.base.ui.widget;

public class WidgetConstants {
    /** "No resource" id. */
    public static final int NONE = 0;
}
