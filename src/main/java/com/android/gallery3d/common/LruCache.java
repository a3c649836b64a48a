package com.android.gallery3d.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A map of at most a given number of entries that drops the least recently used one when full.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> mMap;

    public LruCache(int capacity) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    /**
     * The value stored under the key (it becomes the most recently used), if any.
     */
    public synchronized Optional<V> get(K key) {
        return Optional.ofNullable(mMap.get(key));
    }

    public synchronized boolean containsKey(K key) {
        return mMap.containsKey(key);
    }

    public synchronized int size() {
        return mMap.size();
    }

    public synchronized void evictAll() {
        mMap.clear();
    }
}
