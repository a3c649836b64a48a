package com.huawei.gallery.anim;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Steps of the gallery's transition animations: the matrix and the rectangle at a fraction of the
 * way from a start to an end, each value moving linearly.
 */
public final class AnimationUtils {
    private static final int MATRIX_VALUES = 9;

    private AnimationUtils() {
    }

    /**
     * The matrix whose nine values lie at the fraction of the way from start to end: 0 gives the
     * start, 1 the end. A missing start or end counts as the identity.
     */
    public static Matrix getCurrentMatrix(Matrix start, Matrix end, float fraction) {
        float[] startValues = new float[MATRIX_VALUES];
        float[] endValues = new float[MATRIX_VALUES];
        (start == null ? new Matrix() : start).getValues(startValues);
        (end == null ? new Matrix() : end).getValues(endValues);
        float[] values = new float[MATRIX_VALUES];
        for (int i = 0; i < MATRIX_VALUES; i++) {
            values[i] = startValues[i] + (endValues[i] - startValues[i]) * fraction;
        }
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }

    /**
     * The rectangle whose edges lie at the fraction of the way from start to end, rounded to
     * pixels; for example left 0 to 100 at 0.25 gives 25.
     */
    public static Rect getCurrentRect(Rect start, Rect end, float fraction) {
        if (start == null || end == null) {
            return new Rect(end == null ? start == null ? new Rect() : start : end);
        }
        return new Rect(
                Math.round(start.left + (end.left - start.left) * fraction),
                Math.round(start.top + (end.top - start.top) * fraction),
                Math.round(start.right + (end.right - start.right) * fraction),
                Math.round(start.bottom + (end.bottom - start.bottom) * fraction));
    }
}
