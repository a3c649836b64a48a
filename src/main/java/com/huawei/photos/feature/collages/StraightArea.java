/*
 * Rectangular collage cell bounded by four Line objects. Each edge is the line's extent pulled in
 * by that side's padding. getAreaRect and getAreaPath refill one shared Rect and one shared Path
 * on each call, so a caller that keeps one must copy it. Two comparators sort areas by position or
 * by aspect ratio.
 */
package com.huawei.photos.feature.collages;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Straight-line composition
 */
public class StraightArea implements Area {
    private static final String TAG = LogTags.getAppTag("StraightArea");

    /**
     * Null after the no-argument constructor; every edge accessor dereferences them, so all four
     * must be set before use.
     */
    private Line mLineLeft;
    private Line mLineTop;
    private Line mLineRight;
    private Line mLineBottom;

    private Path mAreaPath = new Path();
    private Rect mAreaRect = new Rect();

    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    StraightArea() {
    }

    /**
     * Shares the other area's Line objects, not copies; padding starts at 0.
     */
    StraightArea(Area area) {
        mLineLeft = area.getLeftLine();
        mLineTop = area.getTopLine();
        mLineRight = area.getRightLine();
        mLineBottom = area.getBottomLine();
    }

    /**
     * Example: a left line with minX 100 and padding 8 gives 108.
     */
    public int left() {
        return mLineLeft.minX() + mPaddingLeft;
    }

    public int top() {
        return mLineTop.minY() + mPaddingTop;
    }

    public int right() {
        return mLineRight.maxX() - mPaddingRight;
    }

    public int bottom() {
        return mLineBottom.maxY() - mPaddingBottom;
    }

    public float centerX() {
        // Float math keeps half pixels: left 0 and right 5 give 2.5.
        return (float) (left() + right()) * 0.5f;
    }

    public float centerY() {
        return (float) (top() + bottom()) * 0.5f;
    }

    public int width() {
        return right() - left();
    }

    public int height() {
        return bottom() - top();
    }

    /**
     * The bounds ignore padding and use the left line's maxX. Rect.contains includes the left and
     * top edges and excludes the right and bottom.
     */
    public boolean contains(int x, int y) {
        Rect boundsRect = getBoundsRect();
        return boundsRect.contains(x, y);
    }

    private Rect getBoundsRect() {
        return new Rect(mLineLeft.maxX(), mLineTop.minY(), mLineRight.maxX(), mLineBottom.maxY());
    }

    public Line getLeftLine() {
        return mLineLeft;
    }

    public Line getRightLine() {
        return mLineRight;
    }

    public Line getTopLine() {
        return mLineTop;
    }

    public Line getBottomLine() {
        return mLineBottom;
    }

    public void setLeftLine(Line lineLeft) {
        mLineLeft = lineLeft;
    }

    public void setRightLine(Line lineRight) {
        mLineRight = lineRight;
    }

    public void setTopLine(Line lineTop) {
        mLineTop = lineTop;
    }

    public void setBottomLine(Line lineBottom) {
        mLineBottom = lineBottom;
    }

    /**
     * Rebuilt from the current rect on every call, as one counter-clockwise rectangle.
     */
    public Path getAreaPath() {
        mAreaPath.reset();
        mAreaPath.addRect(new RectF(getAreaRect()), Path.Direction.CCW);

        return mAreaPath;
    }

    public Rect getAreaRect() {
        mAreaRect.set(left(), top(), right(), bottom());
        return mAreaRect;
    }

    public float getRatio() {
        // -1 marks a zero height. Otherwise, for example, 300 by 200 gives 1.5.
        if (height() == 0) {
            return -1;
        }
        return (float) width() / (float) height();
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * A side whose line is a border gets its padding doubled (division by 0.5): padding 6 becomes
     * 12 there and stays 6 on inner sides.
     */
    private void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mPaddingLeft = paddingLeft;
        mPaddingTop = paddingTop;
        mPaddingRight = paddingRight;
        mPaddingBottom = paddingBottom;
        if (mLineLeft.isBorder()) {
            mPaddingLeft = (int) (mPaddingLeft / 0.5f);
        }
        if (mLineTop.isBorder()) {
            mPaddingTop = (int) (mPaddingTop / 0.5f);
        }
        if (mLineRight.isBorder()) {
            mPaddingRight = (int) (mPaddingRight / 0.5f);
        }
        if (mLineBottom.isBorder()) {
            mPaddingBottom = (int) (mPaddingBottom / 0.5f);
        }
    }

    /**
     * Reading order: smaller top first, and equal tops are ordered by the difference of left. For
     * example, lefts 300 and 0 give 300, so the second area sorts first. A null argument returns
     * -1.
     */
    public static class AreaComparator implements Serializable, Comparator<StraightArea> {
        private static final long serialVersionUID = 694175930113773820L;

        @Override
        public int compare(StraightArea paramT1, StraightArea paramT2) {
            if (paramT1 == null || paramT2 == null) {
                GalleryLog.d(TAG, "AreaComparator area is null.");
                return -1;
            }
            if (paramT1.top() < paramT2.top()) {
                return -1;
            } else if (paramT1.top() == paramT2.top()) {
                return paramT1.left() - paramT2.left();
            } else {
                return 1;
            }
        }
    }

    public static class AreaComparatorByRatio implements Serializable, Comparator<StraightArea> {
        private static final long serialVersionUID = -6612742640954743744L;

        @Override
        public int compare(StraightArea paramT1, StraightArea paramT2) {
            if (paramT1 == null || paramT2 == null) {
                GalleryLog.d(TAG, "AreaComparatorByRatio area is null.");
                return -1;
            }
            float div = paramT1.getRatio() - paramT2.getRatio();
            // Ratios within 0.01 count as equal, for example 1.333 and 1.34. An area with zero
            // height, whose ratio is -1, sorts first.
            if (div > -0.01f && div < 0.01f) {
                return 0;
            } else {
                return div > 0f ? 1 : -1;
            }
        }
    }
}
