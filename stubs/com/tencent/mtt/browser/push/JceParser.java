// Stand-in for the browser's Jce parser: reads back a struct written by JceCodec.encode.
package com.tencent.mtt.browser.push;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class JceParser {
    /** Returns null for empty bytes, bytes that do not decode, or a struct of another class. */
    public static Object parse(Class cls, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object struct = in.readObject();
            in.close();
            return cls.isInstance(struct) ? struct : null;
        } catch (Exception e) {
            return null;
        }
    }
}
