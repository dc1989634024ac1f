// Stand-in for the browser's WUP request: servant, function, named parameters and bookkeeping for one call.
package com.tencent.common.wup;

import java.util.HashMap;

public class WUPRequestBase {
    private final String servantName;
    private final String funcName;
    private final IWUPRequestCallBack callBack;
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private byte type;
    private Object bindObject;
    private String requestName;
    private int requestId;
    private String url;
    private ClassLoader classLoader;

    public WUPRequestBase(String servantName, String funcName, IWUPRequestCallBack callBack) {
        this.servantName = servantName;
        this.funcName = funcName;
        this.callBack = callBack;
    }

    public String getServantName() {
        return servantName;
    }

    public String getFuncName() {
        return funcName;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return callBack;
    }

    public void put(String name, Object value) {
        params.put(name, value);
    }

    public Object get(String name) {
        return params.get(name);
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public Object getBindObject() {
        return bindObject;
    }

    public void setBindObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public int getRequstID() {
        return requestId;
    }

    public void setRequstID(int requestId) {
        this.requestId = requestId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
