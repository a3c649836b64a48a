/*
 * Reads typed values out of a loosely typed map and returns a default instead of throwing. The
 * default is an empty Optional, an empty string, zero or false. It applies when the map is null,
 * the key is null or empty, the entry is missing, or the value's type has no conversion. Numeric
 * getters accept any Number, or parse text through the shared Utils helpers with 0 passed as the
 * fallback.
 */
package com.huawei.gallery.feature.distributeshare;

import android.text.TextUtils;

import com.android.gallery3d.common.Utils;

import java.util.Map;
import java.util.Optional;

public class DistributedDataMapUtils {
    private DistributedDataMapUtils() {
    }

    public static Optional<Object> get(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return Optional.empty();
        }
        // ofNullable makes a key mapped to null give the same empty Optional as an absent key.
        return Optional.ofNullable(map.get(key));
    }

    public static String getAsString(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return "";
        }
        Object value = map.get(key);
        if (value == null) {
            return "";
        }
        // Any non-null value is stringified, so the number 5 becomes "5".
        return value.toString();
    }

    public static int getAsInteger(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        Object value = map.get(key);
        if (value instanceof Number) {
            // Fractional numbers are truncated, so 3.9 gives 3; text such as "42" is parsed
            // instead.
            return ((Number) value).intValue();
        } else if (value instanceof CharSequence) {
            return Utils.parseIntSafely(value.toString(), 0);
        } else {
            return 0;
        }
    }

    public static float getAsFloat(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        } else if (value instanceof CharSequence) {
            return Utils.parseFloatSafely(value.toString(), 0);
        } else {
            return 0;
        }
    }

    public static double getAsDouble(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return 0;
        }

        final Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof CharSequence) {
            return Utils.parseDoubleSafely(value.toString(), 0);
        } else {
            return 0;
        }
    }

    public static long getAsLong(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        final Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof CharSequence) {
            return Utils.parseLongSafely(value.toString(), 0);
        } else {
            return 0;
        }
    }

    public static boolean getAsBoolean(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return false;
        }
        final Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof CharSequence) {
            // Text counts as true for "true" in any letter case or for the string "1"; other text
            // such as "yes" is false.
            return Boolean.parseBoolean(value.toString()) || "1".equals(value);
        } else if (value instanceof Number) {
            // Tested after intValue truncation, so 2 is true but 0.5 becomes 0 and is false.
            return ((Number) value).intValue() != 0;
        } else {
            return false;
        }
    }
}
