package com.huawei.hvi.ability.util;

/**
 * Class relations.
 */
public final class ClassUtils {
    private ClassUtils() {
    }

    /**
     * True when clazz is parent or a subclass of it; false for null.
     */
    public static boolean isSubClassOf(Class<?> clazz, Class<?> parent) {
        return clazz != null && parent != null && parent.isAssignableFrom(clazz);
    }
}
