/*
 * Draws a straight line, rectangle or oval between a stroke's start and last points, with the
 * shape fixed at construction from one of three constants. Both points are mapped through the
 * matrix together before drawing, and one square-capped paint is reused with its color and width
 * set from each stroke.
 */
package com.huawei.gallery.editor.filters.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.huawei.gallery.editor.cache.CustDrawBrushCache;
import com.huawei.gallery.editor.filters.FilterMosaicRepresentation;

public class SimpleShapeDraw extends DrawStyle {
    public static final int SHAPE_LINE = 0;
    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_OVAL = 2;
    /**
     * Marks an unset endpoint, and a stroke whose start or last point equals (-1, -1) is skipped.
     */
    private static final PointF INVALID_POINT = new PointF(-1, -1);

    /**
     * A value other than the three shape constants draws nothing.
     */
    private int mShape;
    private Paint mPaint;

    public SimpleShapeDraw(int shape) {
        mShape = shape;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void paint(Bitmap image, Canvas canvas, Matrix matrix, FilterMosaicRepresentation.StrokeData stroke,
            CustDrawBrushCache cache) {
        // Endpoints and the stroke width both go through the matrix.
        if (canvas != null && matrix != null && stroke != null &&
                !INVALID_POINT.equals(stroke.startPoint) && !INVALID_POINT.equals(stroke.lastPoint)) {
            mPaint.setColor(stroke.color);
            mPaint.setStrokeWidth(matrix.mapRadius(stroke.radius));
            // Packed as x0, y0, x1, y1 so that one mapPoints call maps both ends in place; a 2x
            // scale turns (5, 5)-(10, 20) into (10, 10)-(20, 40).
            float[] pts = {stroke.startPoint.x, stroke.startPoint.y, stroke.lastPoint.x, stroke.lastPoint.y};
            matrix.mapPoints(pts);
            if (mShape == SHAPE_LINE) {
                canvas.drawLine(pts[0], pts[1], pts[2], pts[3], mPaint);
            } else if (mShape == SHAPE_RECT) {
                // The two mapped points serve as opposite corners of the rectangle.
                canvas.drawRect(pts[0], pts[1], pts[2], pts[3], mPaint);
            } else if (mShape == SHAPE_OVAL) {
                // The oval is inscribed in the box spanned by the two mapped points.
                canvas.drawOval(new RectF(pts[0], pts[1], pts[2], pts[3]), mPaint);
            }
        }
    }
}
