package com.huawei.hvi.ability.util;

import java.util.Locale;

/**
 * String helpers that accept null.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True when the text holds something other than whitespace.
     */
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    /**
     * Two nulls are equal.
     */
    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isEqualIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /**
     * Trimmed and lower-cased in the English locale; null stays null.
     */
    public static String trimAndLowerCase(String str) {
        return str == null ? null : str.trim().toLowerCase(Locale.ENGLISH);
    }

    public static String str2LowerCase(String str) {
        return str == null ? null : str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The text from start to its end; "" when the text is null or start is out of range.
     */
    public static String cutString(String str, int start) {
        if (str == null || start < 0 || start > str.length()) {
            return "";
        }
        return str.substring(start);
    }

    /**
     * The text from start to end; "" when the text is null or the range is invalid.
     */
    public static String cutString(String str, int start, int end) {
        if (str == null || start < 0 || end > str.length() || start > end) {
            return "";
        }
        return str.substring(start, end);
    }

    public static String formatByUSLocale(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * Lower-case hex, two digits a byte; "" for null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
