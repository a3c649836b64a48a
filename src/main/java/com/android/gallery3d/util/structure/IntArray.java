package com.android.gallery3d.util.structure;

/**
 * When you want to use a ArrayList&lt;Integer&gt;, try to use IntArray instead.
 *
 * But IntArray does not support generic
 *
 **/

public class IntArray {
    private static final int INIT_CAPACITY = 8;
    private int mData[] = new int[INIT_CAPACITY];
    private int mSize = 0;

    /**
     * Capacity doubles when full, e.g. 8 -> 16 -> 32. It starts at 8 and clear() restores 8, so
     * doubling always grows the array.
     */
    public void add(int value) {
        if (mData.length == mSize) {
            int d[] = new int[mSize + mSize];
            System.arraycopy(mData, 0, d, 0, mSize);
            mData = d;
        }
        mData[mSize++] = value;
    }

    /**
     * Precondition: size() > 0.
     */
    public int removeLast() {
        return mData[--mSize];
    }

    public int size() {
        return mSize;
    }

    /**
     * Reuses result when it holds at least size() ints; slots past size() keep their old values.
     */
    public int[] toArray(int[] result) {
        if (result == null || result.length < mSize) {
            result = new int[mSize];
        }
        System.arraycopy(mData, 0, result, 0, mSize);
        return result;
    }

    public void clear() {
        mSize = 0;

        // If the capacity has grown, reset it.
        if (mData.length != INIT_CAPACITY) {
            mData = new int[INIT_CAPACITY];
        }
    }
}
