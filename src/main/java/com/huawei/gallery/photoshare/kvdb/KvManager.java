package com.huawei.gallery.photoshare.kvdb;

import java.util.Set;

public abstract class KvManager {
    public abstract byte[] getBytes(String key);

    public abstract Set<String> getKeys();

    public abstract boolean has(String key);

    public abstract boolean insert(String key, byte[] data);

    public abstract boolean delete(String key);

    public abstract boolean delete(String[] keyList);

    public abstract boolean deleteAll();

    /**
     * This throws if getBytes returns null, so implementations must return an empty array for a
     * missing key.
     */
    public int getSize(String key) {
        return getBytes(key).length;
    }
}
