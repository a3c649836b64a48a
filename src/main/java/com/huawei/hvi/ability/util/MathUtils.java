/*
 * Each parser trims its input and returns the caller's default for null or unparsable text.
 */
package com.huawei.hvi.ability.util;

/**
 * Number parsing that returns a default instead of throwing.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /**
     * For example, " 42 " gives 42; "4.2" or "3000000000" throws NumberFormatException inside, so
     * def is returned.
     */
    public static int parseInt(String value, int def) {
        try {
            // trim() removes surrounding whitespace, which Integer.parseInt would otherwise
            // reject.
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Accepts the full long range, so "3000000000" gives 3000000000 here.
     */
    public static long parseLong(String value, long def) {
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Float.parseFloat also accepts forms such as "1e3" and "NaN", which are returned as parsed,
     * not as def.
     */
    public static float parseFloat(String value, float def) {
        try {
            return value == null ? def : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Same rules as parseFloat, at double precision.
     */
    public static double parseDouble(String value, double def) {
        try {
            return value == null ? def : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
