package com.huawei.himovie.fastpreviewframe.abilityutils;

import java.util.List;

/**
 * Number helpers.
 */
public final class MathUtils {
    private static final double EPSILON = 1e-6;

    private MathUtils() {
    }

    /**
     * first / second, or 0 when second is 0.
     */
    public static double divide(double first, double second) {
        return Math.abs(second) < EPSILON ? 0 : first / second;
    }

    /**
     * first >= second, with a small tolerance for rounding.
     */
    public static boolean biggerOrEqual(double first, double second) {
        return first > second || Math.abs(first - second) < EPSILON;
    }

    public static int getMaxNumber(int first, int second) {
        return Math.max(first, second);
    }

    /**
     * The population variance of the values; 0 for none.
     */
    public static float getPopVariance(List<Integer> values) {
        if (values == null || values.isEmpty()) {
            return 0f;
        }
        double sum = 0;
        for (int value : values) {
            sum += value;
        }
        double mean = sum / values.size();
        double squares = 0;
        for (int value : values) {
            squares += (value - mean) * (value - mean);
        }
        return (float) (squares / values.size());
    }
}
