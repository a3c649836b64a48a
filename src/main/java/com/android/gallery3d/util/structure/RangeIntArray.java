package com.android.gallery3d.util.structure;

/**
 * A {@link RangeIntArray} is similar to an array. But an array's index start from 0.
 * The {@link RangeIntArray}'s index range is from min to max. The range of min to max is contiguous.
 * You can put(index, value) and get(index).
 * Different from {@link com.android.gallery3d.util.structure.RangeArray}, {@link RangeIntArray}
 *
 * is a &lt;int, int&gt; array but {@link RangeArray} is a &lt;int, T&gt; array.
 *
 **/

public class RangeIntArray {
    private int mOffset;
    private int[] mData;

    public RangeIntArray(int min, int max) {
        mData = new int[max - min + 1];
        mOffset = min;
    }

    /**
     * The length of data is not checked against max here. Valid indexes run from min to min +
     * data.length - 1, and data is shared with the caller, not copied.
     */
    public RangeIntArray(int[] data, int min, int max) {
        mData = data;
        mOffset = min;
    }

    public void put(int index, int data) {
        mData[index - mOffset] = data;
    }

    public int get(int index) {
        return mData[index - mOffset];
    }

    /**
     * Returns the lowest index holding data, or Integer.MAX_VALUE when none does.
     */
    public int indexOf(int data) {
        for (int i = 0; i < mData.length; ++i) {
            if (mData[i] == data) {
                return i + mOffset;
            }
        }
        return Integer.MAX_VALUE;
    }
}
