// Stand-in for the browser's text drawing helper: draws text from its top-left corner with extra letter spacing.
package com.tencent.mtt.base.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextDrawUtils {
    public static void drawText(Canvas canvas, Paint paint, float x, float top, float spacing, String text) {
        if (text == null) return;
        float baseline = top - paint.getFontMetrics().ascent;
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            canvas.drawText(ch, x, baseline, paint);
            x += paint.measureText(ch) + spacing;
        }
    }
}
