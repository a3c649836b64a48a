package com.huawei.himovie.fastpreviewframe.abilityutils;

import java.util.Locale;

/**
 * Null-safe string helpers.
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

    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isEqualIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public static String formatByUSLocale(String format, Object... args) {
        return String.format(Locale.US, format, args);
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

    /**
     * The text after the first separator; "" when the separator is missing.
     */
    public static String substringAfter(String str, String separator) {
        if (str == null || separator == null) {
            return "";
        }
        int index = str.indexOf(separator);
        return index < 0 ? "" : str.substring(index + separator.length());
    }
}
