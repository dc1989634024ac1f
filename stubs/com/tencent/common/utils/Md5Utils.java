// Stand-in for the browser's MD5 helper: lower-case hex MD5 of a string.
package com.tencent.common.utils;

import java.security.MessageDigest;

public class Md5Utils {
    public static String getMD5(String s) {
        return s == null ? null : hex(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
