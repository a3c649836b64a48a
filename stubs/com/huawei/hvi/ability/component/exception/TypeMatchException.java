/*
 * Stand-in for the hvi SDK's exception (com.huawei.hvi.ability.component.exception.TypeMatchException).
 */

package com.huawei.hvi.ability.component.exception;

/**
 * A field type has no matching database column type.
 */
public class TypeMatchException extends Exception {
    private static final long serialVersionUID = 1L;

    public TypeMatchException(Class<?> type) {
        super("no column type for " + type);
    }
}
