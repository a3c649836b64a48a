package com.huawei.gallery.photomore.video;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Fixed-size cache; the newest key sits first and the oldest is dropped once more than mSize keys
 * are held.
 */
class LimitCachePool<K, V> {
    private static final int DEFAULT_POOL_SIZE = 10;
    private int mSize = DEFAULT_POOL_SIZE;
    private LinkedList<K> isIndexs;
    private Map<K, V> mPool;

    LimitCachePool() {
        isIndexs = new LinkedList<K>();
        mPool = new HashMap<K, V>();
    }

    LimitCachePool(int size) {
        mSize = size;
        isIndexs = new LinkedList<K>();
        mPool = new HashMap<K, V>();
    }

    void put(K key, V value) {
        // Null values are never stored, so a null from get always means a miss.
        if (value == null) { // if bmp is not valid, drop it
        } else if (mPool.get(key) != null) {
            // if key is exist, move it to the first
            isIndexs.remove(key);
            isIndexs.addFirst(key);
        } else {
            mPool.put(key, value);
            isIndexs.addFirst(key);

            // if size of cache exceed, recycle the last element, and add current element
            // to the first
            if (isIndexs.size() > mSize) {
                K lastKey = isIndexs.removeLast();
                mPool.remove(lastKey);
            }
        }
    }

    /**
     * Removes the entry for the key from the cache and returns it.
     *
     * @param key the cache key
     * @return the cached value, or null if there is none
     */
    synchronized V get(K key) {
        isIndexs.remove(key);
        return mPool.remove(key);
    }
}
