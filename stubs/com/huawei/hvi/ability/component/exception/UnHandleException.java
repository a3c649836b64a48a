/*
 * Stand-in for the hvi SDK's exception (com.huawei.hvi.ability.component.exception.UnHandleException).
 */

package com.huawei.hvi.ability.component.exception;

/**
 * A misuse of the framework that the caller can not handle, such as init without a context.
 */
public class UnHandleException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnHandleException(String message) {
        super(message);
    }

    public UnHandleException(String message, Throwable cause) {
        super(message, cause);
    }
}
