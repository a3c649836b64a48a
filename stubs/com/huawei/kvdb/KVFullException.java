/*
 * Stand-in for the key-value store of the device (com.huawei.kvdb), which no registry serves.
 */
package com.huawei.kvdb;

/**
 * The store has no room left for a write.
 */
public class KVFullException extends Exception {
    private static final long serialVersionUID = 1L;

    public KVFullException(String message, Throwable cause) {
        super(message, cause);
    }
}
