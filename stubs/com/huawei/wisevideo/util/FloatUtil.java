/*
 * Stand-in for the video SDK's float helper (com.huawei.wisevideo.util.FloatUtil).
 */

package com.huawei.wisevideo.util;

/**
 * Float comparison with a tolerance.
 */
public final class FloatUtil {
    private static final float EPSILON = 1e-6f;

    private FloatUtil() {
    }

    public static boolean isZero(float value) {
        return Math.abs(value) < EPSILON;
    }
}
