/*
 * Validates charset names, normalises them with UTF-8 as the fallback, and converts between
 * strings and bytes as UTF-8.
 */
package com.huawei.hvi.ability.util;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Charset names and UTF-8 conversions.
 */
public final class CharsetUtils {
    private static final String DEFAULT_CHARSET = "UTF-8";

    private CharsetUtils() {
    }

    /**
     * Null, blank and malformed names give false instead of an exception; surrounding spaces are
     * trimmed first.
     */
    public static boolean isSupportedCharset(String name) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        try {
            return Charset.isSupported(name.trim());
        } catch (IllegalCharsetNameException e) {
            return false;
        }
    }

    /**
     * The name upper-cased, or UTF-8 when it is not supported.
     */
    public static String getFormatedCharsetName(String name) {
        // " utf-8 " becomes "UTF-8", and "bogus" or null falls back to "UTF-8".
        return isSupportedCharset(name) ? name.trim().toUpperCase(Locale.ENGLISH) : DEFAULT_CHARSET;
    }

    /**
     * Null in gives null out, not an empty string; the same holds for stringAsBytes.
     */
    public static String bytesAsString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] stringAsBytes(String str) {
        return str == null ? null : str.getBytes(StandardCharsets.UTF_8);
    }
}
