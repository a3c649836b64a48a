/*
 * A KvManager that stores nothing, returned by PhotoShareKvManager.getInstance when the database
 * cannot be opened. Every write and delete returns false, and reads return an empty array, an
 * empty set or false.
 */
package com.huawei.gallery.photoshare.kvdb;

import java.util.Collections;
import java.util.Set;

public class UnsupportedKvManager extends KvManager {
    @Override
    public boolean insert(String key, byte[] value) {
        return false;
    }

    @Override
    public byte[] getBytes(String key) {
        return new byte[0];
    }

    @Override
    public Set<String> getKeys() {
        return Collections.emptySet();
    }

    @Override
    public boolean has(String key) {
        return false;
    }

    @Override
    public boolean delete(String key) {
        return false;
    }

    @Override
    public boolean delete(String[] key) {
        return false;
    }

    @Override
    public boolean deleteAll() {
        // Returns false here, whereas PhotoShareKvManager.deleteAll returns true.
        return false;
    }
}
