// Stand-in for the browser's page container type: the outermost host of a page (see PageHost.getContainer).
package com.tencent.mtt.base.page;

public interface PageContainer {
}
