/*
 * Stand-in for the hvi foundation SDK's number parsing (com.huawei.hvi.foundation.utils.MathUtils).
 */

package com.huawei.hvi.foundation.utils;

/**
 * Parses numbers, returning a default instead of throwing.
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static int parseInt(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
