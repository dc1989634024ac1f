// Stand-in for the browser's Jce decoder: decodes through JceParser and declares the exceptions its caller catches.
package com.tencent.mtt.browser.push;

public class JceDecoder {
    public static Object decode(Class cls, byte[] data) throws InstantiationException, IllegalAccessException {
        return JceParser.parse(cls, data);
    }
}
