/*
 * Turns a package's icon into a Bitmap: it returns the drawable's own bitmap when it has one, and
 * otherwise paints the drawable onto a new ARGB bitmap of its intrinsic size. An unknown package
 * name throws NameNotFoundException to the caller.
 */
package com.quadavan.activity.inappmessage.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Loads an app's icon as a Bitmap. Adaptive icons are not BitmapDrawables, so they are drawn.
 */
public class AppIconLoader {

    public static Bitmap loadIcon(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        Drawable icon = packageManager.getApplicationIcon(packageName);
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
        // each side is clamped to at least 1px.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }
}
