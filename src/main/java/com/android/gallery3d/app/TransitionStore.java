package com.android.gallery3d.app;

import java.util.HashMap;

/**
 * Gallery transition store.
 *
 */
public class TransitionStore {
    private static final int DEFAULT_CAPACITY = 32;
    private HashMap<Object, Object> mStorage = new HashMap<>(DEFAULT_CAPACITY);

    /**
     * Put key value.
     *
     * @param key key
     * @param value value
     */
    public void put(Object key, Object value) {
        mStorage.put(key, value);
    }

    /**
     * Put if not present.
     *
     * @param key key
     * @param value value
     * @param <T> T
     */
    public <T> void putIfNotPresent(Object key, T value) {
        // Writes on every call. A present non-null value is re-stored as is. An absent key or one
        // mapped to null gets the given value.
        mStorage.put(key, get(key, value));
    }

    /**
     * Get value.
     *
     * @param key key
     * @param <T> T
     * @return T
     */
    public <T> T get(Object key) {
        // The cast is unchecked, so a type mismatch only fails where the caller uses the result.
        return (T) mStorage.get(key);
    }

    /**
     * Get with default value.
     *
     * @param key key
     * @param defaultValue defaultValue
     * @param <T> T
     * @return T
     */
    public <T> T get(Object key, T defaultValue) {
        Object value = mStorage.get(key);
        // A key stored with a null value counts as missing and yields defaultValue.
        return value != null ? (T) value : defaultValue;
    }

    /**
     * clear.
     */
    public void clear() {
        mStorage.clear();
    }
}
