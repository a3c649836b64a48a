/*
 * Stand-in for the hvi SDK's exception (com.huawei.hvi.ability.component.exception.ParameterException).
 */

package com.huawei.hvi.ability.component.exception;

/**
 * A database operation was asked for with missing parameters.
 */
public class ParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParameterException() {
        super("invalid parameter");
    }
}
