/*
 * Stand-in for the hvi foundation SDK's string helpers (com.huawei.hvi.foundation.utils.StringUtils).
 */

package com.huawei.hvi.foundation.utils;

import java.util.Locale;

/**
 * Null-safe string checks and cuts.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    public static String str2LowerCase(String str) {
        return str == null ? null : str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * "" when the text is null or start is out of range.
     */
    public static String cutString(String str, int start) {
        if (str == null || start < 0 || start > str.length()) {
            return "";
        }
        return str.substring(start);
    }

    /**
     * "" when the text is null or the range is invalid.
     */
    public static String cutString(String str, int start, int end) {
        if (str == null || start < 0 || end > str.length() || start > end) {
            return "";
        }
        return str.substring(start, end);
    }
}
