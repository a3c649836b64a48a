/*
 * Stand-in for the key-value store of the device (com.huawei.kvdb), which no registry serves.
 */
package com.huawei.kvdb;

/**
 * The store's file was deleted under a connection.
 */
public class KVDatabaseDeleteException extends Exception {
    private static final long serialVersionUID = 1L;

    public KVDatabaseDeleteException(String message) {
        super(message);
    }
}
