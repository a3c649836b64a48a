package com.huawei.himovie.fastpreviewframe.abilityutils;

/**
 * Type-checked casts.
 */
public final class CastUtils {
    private CastUtils() {
    }

    /**
     * null when the object is not of the type.
     */
    public static <T> T cast(Object object, Class<T> clazz) {
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    /**
     * True only for Boolean.TRUE.
     */
    public static boolean castToBoolean(Object object) {
        return Boolean.TRUE.equals(object);
    }

    /**
     * The number's int value, or def for anything else.
     */
    public static int castToInt(Object object, int def) {
        return object instanceof Number ? ((Number) object).intValue() : def;
    }
}
