/*
 * Approximate-equality checks for floats and for Android points, rectangles and matrices. Every
 * check reduces to comparing float components against an absolute tolerance of 1e-06.
 */
package com.huawei.gallery.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class MathUtils {

    private static final double EPSILON = 1e-06;

    public static boolean isAlmostEquals(float float0, float float1) {
        // The tolerance is absolute, not relative, so large values that differ only by rounding
        // can still compare unequal.
        return Math.abs(float0 - float1) < EPSILON;
    }

    public static boolean isAlmostEquals(PointF point0, PointF point1) {
        return isAlmostEquals(point0.x, point1.x) && isAlmostEquals(point0.y, point1.y);
    }

    public static boolean isAlmostEquals(RectF rect0, RectF rect1) {
        return isAlmostEquals(rect0.left, rect1.left) && isAlmostEquals(rect0.top, rect1.top)
                && isAlmostEquals(rect0.right, rect1.right)
                && isAlmostEquals(rect0.bottom, rect1.bottom);
    }

    public static boolean isAlmostEquals(Matrix matrix0, Matrix matrix1) {
        // Any null matrix makes the result false, even when both are null, whereas the point and
        // rect overloads dereference their arguments unchecked.
        if (matrix0 != null && matrix1 != null) {
            float[] matrixValues0 = new float[9];
            matrix0.getValues(matrixValues0);
            float[] matrixValues1 = new float[9];
            matrix1.getValues(matrixValues1);
            for (int i = 0; i < matrixValues0.length; i++) {
                if (!MathUtils.isAlmostEquals(matrixValues0[i], matrixValues1[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
