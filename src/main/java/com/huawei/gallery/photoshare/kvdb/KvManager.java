package com.huawei.gallery.photoshare.kvdb;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class KvManager {
    /** Runs the background inserts one after another, in the order they were asked for. */
    private static final Executor BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor();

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

    /**
     * Stores the data under the key on a background thread; the caller does not wait for it.
     */
    public void insertBackground(String key, byte[] data) {
        BACKGROUND_EXECUTOR.execute(() -> insert(key, data));
    }
}
