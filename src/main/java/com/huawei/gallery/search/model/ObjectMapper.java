/*
 * Pairs a list of keys, kept in the order they were appended, with a hash map from key to value.
 * Values can be looked up by key or read back in append order, and append is the only way entries
 * are added.
 */
package com.huawei.gallery.search.model;

import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores keys in insertion order together with a key-to-value map.
 */
public class ObjectMapper<T, E> {
    private static final String TAG = LogTags.getAppTag(ObjectMapper.class.getSimpleName());

    /**
     * Holds every appended key, duplicates included; getValueList walks it to keep append order.
     */
    private List<T> mKeyList;
    private Map<T, E> mMapper;
    // Generate Construction Method
    public ObjectMapper() {
        this(10);
    }

    public ObjectMapper(int defaultSize) {
        mKeyList = new ArrayList<T>(defaultSize);
        mMapper = new HashMap<T, E>(defaultSize);
    }

    // Instance method
    public void append(T key, E value) {
        // A key appended twice is listed twice while the map keeps only the newer value, so
        // getValueList returns that value at both positions.
        mKeyList.add(key);
        mMapper.put(key, value);
    }

    public List<T> getKeyList() {
        return mKeyList;
    }

    public List<E> getValueList() {
        List<E> valueList = new ArrayList<E>();
        int size = mKeyList.size();
        for (int i = 0; i < size; i++) {
            valueList.add(mMapper.get(mKeyList.get(i)));
        }
        return valueList;
    }

    // Use this key to identify a object
    public E getMapperValue(T key) {
        if (key != null && mMapper.containsKey(key)) {
            return mMapper.get(key);
        }
        return null;
    }

    public T getKeyFromValue(E value) {
        if (value == null) {
            return null;
        }
        for (Map.Entry<T, E> entry : mMapper.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public boolean contains(T key) {
        return key != null && mMapper.containsKey(key);
    }

}
