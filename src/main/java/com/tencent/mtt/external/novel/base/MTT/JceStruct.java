/*
 * Every protocol struct inherits toByteArray, which passes the struct itself to JceCodec.encode.
 * Because the base is Serializable, every subclass can also go through Java serialization.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.tencent.mtt.browser.push.JceCodec;
import java.io.Serializable;

/**
 * Base of the protocol structs: a struct travels as the bytes of toByteArray, and the Jce decode
 * helpers turn those bytes back into the struct.
 */
public class JceStruct implements Serializable {
    public byte[] toByteArray() {
        return JceCodec.encode(this);
    }
}
