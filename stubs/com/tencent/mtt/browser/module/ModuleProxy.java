// Stand-in for the browser's lazy module handle: accessInterface() creates the module from its factory on first use.
package com.tencent.mtt.browser.module;

public class ModuleProxy<T> {
    public interface Factory<T> {
        T create();
    }

    private final Factory<T> factory;
    private T instance;

    public ModuleProxy(Factory<T> factory) {
        this.factory = factory;
    }

    public synchronized T accessInterface() {
        if (instance == null) {
            instance = factory.create();
        }
        return instance;
    }

    /**
     * The module, or null while it has not been created.
     */
    public synchronized T getModuleInstance() {
        return instance;
    }
}
