// Stand-in for the browser's type of content shown in a browser window.
package com.tencent.mtt.browser.multiwindow;

public interface MultiWindowContent {
}
