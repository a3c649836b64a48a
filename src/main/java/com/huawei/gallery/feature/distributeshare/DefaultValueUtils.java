/*
 * Supplies a zero-like value for a method return type, for use where a call must still produce a
 * value.
 */
package com.huawei.gallery.feature.distributeshare;

import java.util.Optional;

public class DefaultValueUtils {
    private DefaultValueUtils() {
    }

    public static Optional<Object> getDefaultValue(Class<?> type) {
        // Primitives and their wrappers map to zero or false, so a proxy returning this for a
        // primitive method never has to unbox null.
        if (type == int.class || type == Integer.class) {
            return Optional.of(0);
        } else if (type == long.class || type == Long.class) {
            return Optional.of(0L);
        } else if (type == byte.class || type == Byte.class) {
            return Optional.of((byte) 0);
        } else if (type == boolean.class || type == Boolean.class) {
            return Optional.of(false);
        } else if (type == double.class || type == Double.class) {
            return Optional.of(0.0);
        } else if (type == float.class || type == Float.class) {
            return Optional.of(0.0f);
        } else if (type == String.class) {
            return Optional.of("");
        } else if (type == Optional.class) {
            return Optional.of(Optional.empty());
        }
        // Every other type, including void and other reference types, yields empty, which the
        // caller turns into null.
        return Optional.empty();
    }
}
