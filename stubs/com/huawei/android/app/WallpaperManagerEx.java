/*
 * Stand-in for the device framework's WallpaperManagerEx (com.huawei.android.app): a blurred copy
 * of the current wallpaper, made here by drawing the wallpaper small and scaling it back up.
 */

package com.huawei.android.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wallpaper helpers of the device framework.
 */
public class WallpaperManagerEx {
    private static final int BLUR_SCALE = 8;

    /**
     * Returns the wallpaper, blurred, at the size of the given rectangle; a plain grey bitmap
     * where there is no wallpaper to draw.
     */
    public static Bitmap getBlurBitmap(WallpaperManager manager, Rect rect) {
        int width = Math.max(1, rect.width());
        int height = Math.max(1, rect.height());
        int smallWidth = Math.max(1, width / BLUR_SCALE);
        int smallHeight = Math.max(1, height / BLUR_SCALE);
        Bitmap small = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        Drawable wallpaper = null;
        if (manager != null) {
            try {
                wallpaper = manager.getDrawable();
            } catch (RuntimeException e) {
                wallpaper = null;
            }
        }
        if (wallpaper == null) {
            canvas.drawColor(Color.GRAY);
        } else {
            wallpaper.setBounds(0, 0, smallWidth, smallHeight);
            wallpaper.draw(canvas);
        }
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
