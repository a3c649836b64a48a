package com.huawei.gallery.util.commonutils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 *  Math util,
 */
public class MathUtils {
    private MathUtils() {
    }

    /**
     * Unlike Math.max and Math.min, these float versions return b whenever either argument is NaN,
     * because the comparison is then false.
     */
    public static float max(float a, float b) {
        return a > b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static float min(float a, float b) {
        return a <= b ? a : b;
    }

    public static int min(int a, int b) {
        return a > b ? b : a;
    }

    /**
     * Check if two float are equal.
     *
     * @param f0 float f0.
     * @param f1 float f1.
     * @return {@code boolean} Result of whether two float are equal.
     */
    public static boolean isAlmostEquals(float f0, float f1) {
        // The tolerance is absolute. Near 1e4, adjacent floats are about 0.001 apart, so only
        // exactly equal values pass there. NaN is never equal.
        final double epsilon = 1e-06;
        return Math.abs(f0 - f1) < epsilon;
    }

    /**
     * Check if two PointF are equal.
     *
     * @param pointF0 PointF pointF0.
     * @param pointF1 PointF pointF1.
     * @return {@code boolean} Result of whether two PointF are equal.
     */
    public static boolean isAlmostEquals(PointF pointF0, PointF pointF1) {
        // Null points or rects throw NullPointerException.
        return isAlmostEquals(pointF0.x, pointF1.x) && isAlmostEquals(pointF0.y, pointF1.y);
    }

    /**
     * Check if two RectF are equal.
     *
     * @param rectF0 RectF pointF0.
     * @param rectF1 RectF pointF1.
     * @return {@code boolean} Result of whether two RectF are equal.
     */
    public static boolean isAlmostEquals(RectF rectF0, RectF rectF1) {
        return isAlmostEquals(rectF0.left, rectF1.left) && isAlmostEquals(rectF0.top, rectF1.top)
                && isAlmostEquals(rectF0.right, rectF1.right) && isAlmostEquals(rectF0.bottom, rectF1.bottom);
    }

    /**
     * Check if two matrix are equal.
     *
     * @param matrix0 first matrix0.
     * @param matrix1 second matrix1.
     * @return {@code boolean} Result of whether two matrix are equal.
     */
    public static boolean isAlmostEquals(Matrix matrix0, Matrix matrix1) {
        if (matrix0 == null || matrix1 == null) {
            return false;
        }
        // A Matrix holds 3x3 values in row-major order, so getValues needs an array of at least 9.
        float[] value0 = new float[9];
        matrix0.getValues(value0);
        float[] value1 = new float[9];
        matrix1.getValues(value1);
        for (int i = 0; i < value0.length; i++) {
            if (!isAlmostEquals(value0[i], value1[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if a float is invalid.
     *
     * @param value float.
     * @return {@code boolean} Result of whether the float is invalid.
     */
    public static boolean isFloatInvalid(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return true;
        }
        return false;
    }

    /**
     * Get translate data from matrix.
     *
     * @param matrix Matrix.
     * @return {@code Float Array} Translate data includes dx and dy of the matrix.
     */
    public static float[] getTranslateFromMatrix(Matrix matrix) {
        if (matrix == null) {
            // Null gives an empty array, not {0, 0}. Callers must check the length.
            return new float[0];
        }
        float[] value = new float[9];
        matrix.getValues(value);
        // Indices 2 and 5 are the x and y translation in the row-major 3x3 matrix.
        return new float[]{value[2], value[5]};
    }

    /**
     * Get the target degree of the given degree for automatic recovery.
     *
     * @param degree degree.
     * @return {@code int} Result of angle of the given degree for automatic recovery.
     */
    public static int computeTargetRecoverAngle(double degree) {
        int[] recoverDegrees = new int[]{0, 90, 90, 180, 180, 270, 270, 360};
        // The Java % keeps the sign of degree, so flag is in -7..7 and indexes each 45-degree
        // octant. Example: 100 -> 2.22 -> 2 -> 90. -100 -> -2 -> -90. 350 -> 7 -> 360. NaN casts
        // to 0.
        int flag = (int) (degree % 360d / 45d);

        if (flag >= 0) {
            return recoverDegrees[flag];
        } else {
            return -recoverDegrees[-flag];
        }
    }

    /**
     * Get the degree of the line link two touch points.
     *
     * @param event the MotionEvent
     * @return float. Degree of the line link two touch points
     */
    public static float getHorizontalDegreeOfTouchLine(MotionEvent event) {
        // Fewer than two pointers gives 0. The result lies in (-180, 180], measured from pointer 1
        // to pointer 0.
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return (float) Math.toDegrees(
                Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /**
     * Change the angle count in rotation system to positive angle count.
     *
     * @param degreeOfStart start degree.
     * @param degreeOffset degree offset.
     * @return {@code int} Positive the angle count of rotation.
     */
    public static int getPositiveRotateAngle(float degreeOfStart, float degreeOffset) {
        // The cast binds before %, so the sum is truncated toward zero first. Example: -30.7 ->
        // -30 -> 330, and 370.5 -> 10. The result is always in 0..359.
        int degree = (int) (degreeOfStart + degreeOffset) % 360;
        if (degree < 0) {
            degree += 360;
        }
        return degree;
    }

    /**
     * Change the angle count in rotation system to positive angle count.
     *
     * @param degree degree.
     * @return {@code int} The positive angle count.
     */
    public static int getPositiveRotateAngle(float degree) {
        return getPositiveRotateAngle(0, degree);
    }

    /**
     * Check if two float are equal within the given error.
     * error type can be regarded as hysteresis.
     *
     * @param f0 float f0.
     * @param f1 float f1.
     * @param epsilon Error boundary.
     * @return {@code boolean} Result of whether two float are equal within the given error.
     */
    public static boolean isAlmostEquals(float f0, float f1, float epsilon) {
        // The comparison is strict: a difference exactly equal to epsilon counts as not equal.
        return Math.abs(f0 - f1) < epsilon ? true : false;
    }

}
