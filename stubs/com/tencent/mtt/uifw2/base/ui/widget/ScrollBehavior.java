// Stand-in for the UI framework's scroll-behaviour types.
package com.tencent.mtt.uifw2.base.ui.widget;

public class ScrollBehavior {
    /** Tells a scrolling parent in which directions a child can scroll itself. */
    public interface ScrollChecker {
        boolean horizontalCanScroll(int direction);

        boolean verticalCanScroll(int direction);
    }
}
