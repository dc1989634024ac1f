// Stand-in for the browser's Jce codec: a struct is written and read back with Java serialization.
package com.tencent.mtt.browser.push;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

public class JceCodec {
    public static byte[] encode(Object struct) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(struct);
            out.close();
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    /** Decodes the bytes from the start of the buffer up to its position, as a file read leaves it. */
    public static Object decode(Class cls, ByteBuffer buffer) {
        ByteBuffer filled = buffer.duplicate();
        filled.flip();
        byte[] data = new byte[filled.remaining()];
        filled.get(data);
        return JceParser.parse(cls, data);
    }
}
