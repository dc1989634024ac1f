// Stand-in for the browser's WUP response: a return code and named result values, filled by the server.
package com.tencent.common.wup;

import java.util.HashMap;

public class WUPResponseBase {
    private Integer returnCode;
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public Integer getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }
}
