/*
 * Unchecked exception for reflection failures; DrmUtils catches it when reading a system property,
 * and its four constructors mirror those of RuntimeException.
 */
package com.huawei.vision.utils;

public class ReflectException extends RuntimeException {
    private static final long serialVersionUID = 663038727503637969L;

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectException() {
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
