// Stand-in for the browser's string helpers: only the members this module calls.
package com.tencent.common.utils;

import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    public static boolean haveChineseChar(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            Character.UnicodeBlock b = Character.UnicodeBlock.of(s.charAt(i));
            if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) return true;
        }
        return false;
    }

    public static boolean isStringEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A byte count as B, K, M or G with the given number of decimals, e.g. 1572864 -> "1.5M".
     */
    public static String getSizeStringByPrecision(long size, int precision) {
        String[] units = {"B", "K", "M", "G"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%." + precision + "f", value) + units[unit];
    }

    public static String dataFormatTranslator(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static Paint paint(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint;
    }

    public static int getStringHeight(float textSize) {
        Paint.FontMetrics fm = paint(textSize).getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int getStringWidth(String text, float textSize) {
        return text == null ? 0 : (int) Math.ceil(paint(textSize).measureText(text));
    }
}
