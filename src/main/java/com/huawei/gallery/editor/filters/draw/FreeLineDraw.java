/*
 * Draws one freehand stroke onto a canvas by copying its stored path through the given matrix and
 * stroking it with a single reused round-capped paint, whose color and width are reset from each
 * stroke.
 */
package com.huawei.gallery.editor.filters.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.huawei.gallery.editor.cache.CustDrawBrushCache;
import com.huawei.gallery.editor.filters.FilterMosaicRepresentation;

public class FreeLineDraw extends DrawStyle {
    private Paint mPaint;

    public FreeLineDraw() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void paint(Bitmap image, Canvas canvas, Matrix matrix, FilterMosaicRepresentation.StrokeData stroke,
            CustDrawBrushCache cache) {
        if (canvas != null && matrix != null && stroke != null && stroke.path != null) {
            mPaint.setColor(stroke.color);
            // Width follows the matrix scale, so a radius of 10 under a uniform 2x scale becomes a
            // width of 20.
            mPaint.setStrokeWidth(matrix.mapRadius(stroke.radius));

            Path path = new Path();
            // Transforming a copy leaves the stroke's own path in its original coordinates.
            path.addPath(stroke.path, matrix);
            canvas.drawPath(path, mPaint);
        }
    }
}
