package com.huawei.wisevideo.util.common;

/**
 * Thrown when no player engine can be created, for example before init or when the engine
 * libraries are not loaded.
 */
public class WisePlayerCreateException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    public WisePlayerCreateException(String message) {
        super(message);
    }
}
