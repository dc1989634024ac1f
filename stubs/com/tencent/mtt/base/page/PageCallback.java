// Stand-in for the browser's page callback type, handed to work that reports back to a page host.
package com.tencent.mtt.base.page;

public interface PageCallback {
}
