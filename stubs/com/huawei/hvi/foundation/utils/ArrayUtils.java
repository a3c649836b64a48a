/*
 * Stand-in for the hvi foundation SDK's collection checks (com.huawei.hvi.foundation.utils.ArrayUtils).
 */

package com.huawei.hvi.foundation.utils;

import java.util.Collection;

/**
 * Null-safe emptiness checks.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
