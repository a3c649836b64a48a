package com.android.gallery3d.data;

import java.util.TreeMap;

/**
 * The details shown for a media object, keyed by detail index (1 title, 3 date, 4 location as
 * {latitude, longitude}, 5 size, 6 width, 7 height, 200 file path, ...), in index order.
 */
public class MediaDetails {
    private final TreeMap<Integer, Object> mDetails = new TreeMap<>();

    public void addDetail(int index, Object value) {
        mDetails.put(index, value);
    }

    /**
     * Returns the value added under the index, or null.
     */
    public Object getDetail(int index) {
        return mDetails.get(index);
    }

    public void deleteDetail(int index) {
        mDetails.remove(index);
    }
}
