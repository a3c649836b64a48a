/*
 * Stand-in for the key-value store of the device (com.huawei.kvdb), which no registry serves.
 */
package com.huawei.kvdb;

/**
 * A connection to a store, for reading values by numeric key.
 */
public class KVConnection {
    private final KVDatabase mDatabase;

    KVConnection(KVDatabase database) {
        mDatabase = database;
    }

    /**
     * The value of the key; null when the store has none.
     *
     * @throws KVDatabaseDeleteException when the store's file was deleted
     */
    public byte[] getBytes(long key) throws KVDatabaseDeleteException {
        if (mDatabase.isDeleted()) {
            throw new KVDatabaseDeleteException("the store was deleted");
        }
        return mDatabase.get(String.valueOf(key));
    }
}
