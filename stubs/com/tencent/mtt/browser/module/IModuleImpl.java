// Stand-in for the browser's module-implementation marker interface.
package com.tencent.mtt.browser.module;

public interface IModuleImpl {
}
