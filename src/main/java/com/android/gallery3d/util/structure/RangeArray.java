package com.android.gallery3d.util.structure;

/**
 * A {@link RangeArray} is similar to an array. But an array's index start from 0.
 * The {@link RangeArray}'s index range is from min to max. The range of min to max is contiguous.
 * You can put(index, value) and get(index).
 *
 **/

public class RangeArray<T> {
    private int mOffset;
    private T[] mData;

    /**
     * Indexes run from min to max inclusive; e.g. min -2, max 3 gives 6 slots, with index -2 in
     * slot 0. Other indexes throw ArrayIndexOutOfBoundsException.
     */
    public RangeArray(int min, int max) {
        mData = (T[]) new Object[max - min + 1];
        mOffset = min;
    }

    /**
     * data is kept, not copied, so the caller's array and this one share elements.
     */
    public RangeArray(T[] data, int min, int max) {
        if (data.length != (max - min + 1)) {
            throw new AssertionError();
        }
        this.mData = data;
        this.mOffset = min;
    }

    public void put(int index, T data) {
        mData[index - mOffset] = data;
    }

    public T get(int index) {
        return mData[index - mOffset];
    }

    /**
     * Compares by identity, not equals(); returns Integer.MAX_VALUE when absent.
     */
    public int indexOf(T data) {
        for (int i = 0; i < mData.length; ++i) {
            if (mData[i] == data) {
                return i + mOffset;
            }
        }
        return Integer.MAX_VALUE;
    }
}
