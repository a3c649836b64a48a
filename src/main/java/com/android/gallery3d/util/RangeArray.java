package com.android.gallery3d.util;

/**
 * Maps integer indices in [min, max] onto a zero-based array. For min = -2 and max = 3 there are
 * six slots, and get(-2) reads slot 0.
 */
public class RangeArray<T> {
    private int mOffset;
    private T[] mData;

    @SuppressWarnings("unchecked")
    public RangeArray(int min, int max) {
        // Generic arrays can't be created directly, so an Object array is cast to T[]
        mData = (T[]) new Object[max - min + 1];
        mOffset = min;
    }

    public void put(int index, T value) {
        // An index outside [min, max] throws ArrayIndexOutOfBoundsException.
        mData[index - mOffset] = value;
    }

    public T get(int index) {
        return mData[index - mOffset];
    }
}
