// Stand-in for the browser's resource accessor: reads the app's resources through the application context.
package com.tencent.mtt.base.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.ContextHolder;

public class ResourceUtils {
    private static Resources resources() {
        return ContextHolder.getAppContext().getResources();
    }

    /** Id 0 means "no resource" and gives 0. */
    public static int getColor(int id) {
        return id == 0 ? 0 : resources().getColor(id, null);
    }

    public static int getDimensionPixelSize(int id) {
        return resources().getDimensionPixelSize(id);
    }

    public static int getDimensionPixelOffset(int id) {
        return resources().getDimensionPixelOffset(id);
    }

    public static int getDimension(int id) {
        return (int) resources().getDimension(id);
    }

    public static float getDimensionFloat(int id) {
        return resources().getDimension(id);
    }

    public static String getString(int id) {
        return resources().getString(id);
    }

    public static CharSequence getText(int id) {
        return resources().getText(id);
    }

    public static String formatString(int id, Object... args) {
        return resources().getString(id, args);
    }

    /** Id 0 means "no resource" and gives null. */
    public static Drawable getDrawable(int id) {
        return id == 0 ? null : resources().getDrawable(id, null);
    }

    /** Any drawable, drawn into a bitmap of its intrinsic size (at least 1x1) unless it is one already. */
    public static Bitmap getBitmap(int id) {
        Drawable d = getDrawable(id);
        if (d == null)
            return null;
        if (d instanceof BitmapDrawable)
            return ((BitmapDrawable) d).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getScaledBitmap(int id, int width, int height) {
        Bitmap bitmap = getBitmap(id);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Drawable getScaledDrawable(int id, int width, int height) {
        Bitmap bitmap = getScaledBitmap(id, width, height);
        return bitmap == null ? null : new BitmapDrawable(resources(), bitmap);
    }
}
