/*
 * Models a straight segment between two points and sorts it at construction as vertical when the x
 * values match, else horizontal when the y values match. Any other pair is only logged and keeps
 * the horizontal default. The min/max accessors give the segment's extent whatever order the
 * points came in, and a border flag is held for callers to set and read.
 */
package com.huawei.photos.feature.collages;

import android.graphics.Point;
import android.util.Log;

import com.android.gallery3d.util.LogTags;

/**
 * @Desc: Line data structure: straight line
 */
public class StraightLine implements Line {
    private static final String TAG = LogTags.getAppTag("StraightLine");

    // current line whether the border line
    private boolean mIsBorder;

    // default line direction is horizontal
    private Direction mDirection = Direction.HORIZONTAL;

    // start point of line
    private Point mStart;

    // end point of line
    private Point mEnd;

    /**
     * The x test runs first, so a zero-length line whose points are equal counts as vertical.
     */
    public StraightLine(Point start, Point end) {
        mStart = start;
        mEnd = end;
        if (mStart.x == mEnd.x) {
            mDirection = Direction.VERTICAL;
        } else if (mStart.y == mEnd.y) {
            mDirection = Direction.HORIZONTAL;
        } else {
            Log.d(TAG, "current only support two direction");
        }
    }

    public Direction direction() {
        return mDirection;
    }

    @Override
    public int minX() {
        // For start (10,5) and end (3,5) this gives 3 and maxX gives 10, so callers need not care
        // which point came first.
        return Math.min(mStart.x, mEnd.x);
    }

    @Override
    public int maxX() {
        return Math.max(mStart.x, mEnd.x);
    }

    @Override
    public int minY() {
        return Math.min(mStart.y, mEnd.y);
    }

    @Override
    public int maxY() {
        return Math.max(mStart.y, mEnd.y);
    }

    @Override
    public String toString() {
        return "start --> " + mStart.toString() + ",end --> " + mEnd.toString();
    }

    @Override
    public boolean isBorder() {
        return mIsBorder;
    }

    @Override
    public void setBorder(boolean border) {
        mIsBorder = border;
    }
}
