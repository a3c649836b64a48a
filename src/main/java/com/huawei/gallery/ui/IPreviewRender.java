/*
 * Draws a preview onto a canvas and exposes the bitmap behind it.
 */
package com.huawei.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface IPreviewRender {
    void draw(Canvas canvas);

    void drawDone();

    Bitmap getBitmap();

    boolean isBitmapFromCache();
}
