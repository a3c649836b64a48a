package com.huawei.hvi.ability.util;

/**
 * Type-checked casts.
 */
public final class CastUtils {
    private CastUtils() {
    }

    /**
     * The object as the given type, or null when it is not one.
     */
    public static <T> T cast(Object object, Class<T> clazz) {
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    /**
     * The number's long value; 0 for anything else.
     */
    public static long castToLong(Object object) {
        return object instanceof Number ? ((Number) object).longValue() : 0L;
    }
}
