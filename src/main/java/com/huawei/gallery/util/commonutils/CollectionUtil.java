package com.huawei.gallery.util.commonutils;

import java.util.Collection;

/**
 * Null-safe checks on collections.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * True for null and for an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
