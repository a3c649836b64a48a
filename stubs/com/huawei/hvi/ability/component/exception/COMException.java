/*
 * Stand-in for the hvi SDK's exception (com.huawei.hvi.ability.component.exception.COMException).
 */

package com.huawei.hvi.ability.component.exception;

/**
 * An error of a framework component, such as a failed cipher operation.
 */
public class COMException extends Exception {
    private static final long serialVersionUID = 1L;

    public COMException(String message) {
        super(message);
    }

    public COMException(String message, Throwable cause) {
        super(message, cause);
    }
}
