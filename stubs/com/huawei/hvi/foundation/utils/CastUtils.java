/*
 * Stand-in for the hvi foundation SDK's checked casts (com.huawei.hvi.foundation.utils.CastUtils).
 */

package com.huawei.hvi.foundation.utils;

/**
 * Casts that give null for objects of another type.
 */
public final class CastUtils {
    private CastUtils() {
    }

    public static <T> T cast(Object object, Class<T> clazz) {
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }
}
