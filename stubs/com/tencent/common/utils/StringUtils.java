// Stand-in for the browser's string helpers: only the members this module calls.
package com.tencent.common.utils;

public class StringUtils {
    public static boolean haveChineseChar(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            Character.UnicodeBlock b = Character.UnicodeBlock.of(s.charAt(i));
            if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) return true;
        }
        return false;
    }
}
