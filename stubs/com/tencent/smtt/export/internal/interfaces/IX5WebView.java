// Stand-in for the browser web engine's web-view interface (only passed through by this module).
package com.tencent.smtt.export.internal.interfaces;

public interface IX5WebView {
}
