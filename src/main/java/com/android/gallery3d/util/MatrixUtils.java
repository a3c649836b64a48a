package com.android.gallery3d.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * MatrixUtils answer matrix calculation.
 *
 */
public class MatrixUtils {
    private static final String TAG = "MatrixUtils";

    private static final float    HALF_OFF_F      = 2.0f;

    /**
     * Every call resets, fills and returns this one instance, and the three points below are also
     * overwritten on each call. A caller that keeps the result past the next call must copy it
     * first.
     */
    private static final Matrix   RESULT_MATRIX = new Matrix();
    // Cache the origin bitmap center point
    private static final PointF   ORIGIN_CENTER = new PointF();
    // Cache the start rect center point
    private static final Point    START_CENTER  = new Point();
    // Cache the end rect center point
    private static final Point    END_CENTER    = new Point();

    private MatrixUtils() {

    }

    /**
     * Scale fits the bitmap side that ends up horizontal to the rect's width. At 90 or 270 degrees
     * that side is the bitmap height, so a 400x300 bitmap in a 600-wide rect at 90 gives 600 / 300
     * = 2.0. Any other angle is logged and gives 0, which collapses the image. Negative angles
     * must be made positive by the caller.
     */
    private static float calculateScale(Bitmap srcBitmap, Rect renderRect, int degree) {
        float scale = 0;
        switch (degree) {
            case 0:
            case 360:
                scale = renderRect.width() * 1.0f / srcBitmap.getWidth();
                break;
            case 90:
                scale = renderRect.width() * 1.0f / srcBitmap.getHeight();
                break;
            case 180:
                scale = renderRect.width() * 1.0f / srcBitmap.getWidth();
                break;
            case 270:
                scale = renderRect.width() * 1.0f / srcBitmap.getHeight();
                break;
            default:
                GalleryLog.error(TAG, "calculateScale can not resolve incorrect rotation:"
                        + degree);
        }

        return 1.0f * scale;
    }

    /**
     * calculateCurrentMatrix for thumbnail animation
     *
     * @param srcBitmap
     * @param degree RotationDegree (W-N)
     * @param renderRect1 glRenderRect1 is the rectangle where the uplifted
     *            image starts on the screen.
     * @param renderRect2 glRenderRect2 is the rectangle where the uplifted
     *            image ends on the screen.
     * @param percent 1: render to target; 0: render to start
     * @return grMatrix.
     */
    public static Matrix calculateCurrentMatrix(Bitmap srcBitmap, int degree, Rect renderRect1,
            Rect renderRect2, float percent) {
        if (srcBitmap == null || renderRect1 == null || renderRect2 == null) {
            GalleryLog.debug(TAG,
                    "calculateCurrentMatrix bitmap,startRect or targetRect is null");
            // The shared matrix is returned as the previous call left it, because it is not reset
            // on this path.
            return RESULT_MATRIX;
        }
        // Dividing by a float keeps the half pixel of odd sizes. The rect centers below are ints
        // from Rect.
        ORIGIN_CENTER.set(srcBitmap.getWidth() / HALF_OFF_F, srcBitmap.getHeight() / HALF_OFF_F);
        START_CENTER.set(renderRect1.centerX(), renderRect1.centerY());
        END_CENTER.set(renderRect2.centerX(), renderRect2.centerY());
        // Current start rect or end rect moving distance.
        float startMovingX = START_CENTER.x + (END_CENTER.x - START_CENTER.x) * percent;
        float startMovingY = START_CENTER.y + (END_CENTER.y - START_CENTER.y) * percent;
        float endMovingX =
                START_CENTER.x + (END_CENTER.x - START_CENTER.x) * percent - ORIGIN_CENTER.x;
        float endMovingY =
                START_CENTER.y + (END_CENTER.y - START_CENTER.y) * percent - ORIGIN_CENTER.y;
        // Current rect's scale factor
        float startRectScale = calculateScale(srcBitmap, renderRect1, Math.abs(degree));
        // Degree 0 is used here because the rotation has fully run out at percent 1, so the end
        // rect holds the upright bitmap.
        float endRectScale = calculateScale(srcBitmap, renderRect2, 0);
        // Current render scale
        float renderScale = startRectScale + (endRectScale - startRectScale) * percent;

        // The order matters because each post call applies after the previous one. The bitmap is
        // first scaled about its own center. The translate then moves that center onto the
        // interpolated center. For example, start (100,100), end (500,300) and percent 0.5 give
        // (300,200), and a 400x300 bitmap moves by (100,50). Finally the rotation turns about that
        // same point, so the image spins in place. The angle falls linearly from degree at percent
        // 0 to 0 at percent 1.
        RESULT_MATRIX.reset();
        RESULT_MATRIX.postScale(renderScale, renderScale, srcBitmap.getWidth() / HALF_OFF_F,
                srcBitmap.getHeight() / HALF_OFF_F);
        RESULT_MATRIX.postTranslate(endMovingX, endMovingY);
        RESULT_MATRIX.postRotate(degree * (1 - percent), startMovingX, startMovingY);
        return RESULT_MATRIX;
    }
}
