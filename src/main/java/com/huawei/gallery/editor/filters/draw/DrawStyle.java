package com.huawei.gallery.editor.filters.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.huawei.gallery.editor.cache.CustDrawBrushCache;
import com.huawei.gallery.editor.filters.FilterMosaicRepresentation;

/**
 * A way of drawing a stroke of a drawing edit onto the picture.
 */
public abstract class DrawStyle {
    /**
     * Draws the stroke on the canvas over the image, with the matrix that maps image coordinates
     * to the canvas.
     */
    public abstract void paint(Bitmap image, Canvas canvas, Matrix matrix,
            FilterMosaicRepresentation.StrokeData stroke, CustDrawBrushCache cache);
}
