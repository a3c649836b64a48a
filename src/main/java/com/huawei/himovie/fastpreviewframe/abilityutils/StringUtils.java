package com.huawei.himovie.fastpreviewframe.abilityutils;

/**
 * Null-safe string helpers; the checks and cuts are those of the ability utilities'
 * StringUtils.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return com.huawei.hvi.ability.util.StringUtils.isEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        return com.huawei.hvi.ability.util.StringUtils.isNotBlank(str);
    }

    public static boolean isEqual(String first, String second) {
        return com.huawei.hvi.ability.util.StringUtils.isEqual(first, second);
    }

    public static boolean isEqualIgnoreCase(String first, String second) {
        return com.huawei.hvi.ability.util.StringUtils.isEqualIgnoreCase(first, second);
    }

    public static String formatByUSLocale(String format, Object... args) {
        return com.huawei.hvi.ability.util.StringUtils.formatByUSLocale(format, args);
    }

    /**
     * "" when the text is null or start is out of range.
     */
    public static String cutString(String str, int start) {
        return com.huawei.hvi.ability.util.StringUtils.cutString(str, start);
    }

    /**
     * "" when the text is null or the range is invalid.
     */
    public static String cutString(String str, int start, int end) {
        return com.huawei.hvi.ability.util.StringUtils.cutString(str, start, end);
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
