/*
 * Holds a fixed rectangle of minimum and maximum X and Y bounds, set once by the constructor and
 * only read back through getters; nothing checks that each minimum is below its maximum.
 */
package com.android.gallery3d.ui;

public class FlingScrollerParams {
    private int mMinX;
    private int mMaxX;
    private int mMinY;
    private int mMaxY;

    public FlingScrollerParams(int minX, int maxX, int minY, int maxY) {
        mMinX = minX;
        mMaxX = maxX;
        mMinY = minY;
        mMaxY = maxY;
    }

    public int getMinX() {
        return mMinX;
    }

    public int getMaxX() {
        return mMaxX;
    }

    public int getMinY() {
        return mMinY;
    }

    public int getMaxY() {
        return mMaxY;
    }
}
