package com.huawei.gallery.photorectify;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * The four corners of a document border, as x,y pairs in the order left-top, right-top,
 * right-bottom, left-bottom. The values are fractions of the image's width and height.
 */
public class RectBounds {
    private static final int POINT_COUNT = 4;

    private final float[] mPoints = new float[POINT_COUNT * 2];

    /**
     * Where a touch lands on the border: on one of its corners, inside it, or outside it.
     */
    public enum TouchPos {
        RECT_POINT_LEFT_TOP,
        RECT_POINT_RIGHT_TOP,
        RECT_POINT_RIGHT_BOTTOM,
        RECT_POINT_LEFT_BOTTOM,
        RECT_POINT_INNER,
        RECT_POINT_OUTER
    }

    /**
     * Takes the corners of a rectangle.
     */
    public void set(RectF rect) {
        set(new float[] {rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom});
    }

    /**
     * Takes four x,y pairs; an array of another length leaves the corners unchanged.
     */
    public void set(float[] points) {
        if (points == null || points.length != mPoints.length) {
            return;
        }
        System.arraycopy(points, 0, mPoints, 0, mPoints.length);
    }

    /**
     * A copy of the four x,y pairs.
     */
    public float[] getRectBounds() {
        return Arrays.copyOf(mPoints, mPoints.length);
    }

    /**
     * Moves one corner.
     */
    public void setPoint(TouchPos corner, float x, float y) {
        if (corner.ordinal() >= POINT_COUNT) {
            return;
        }
        mPoints[corner.ordinal() * 2] = x;
        mPoints[corner.ordinal() * 2 + 1] = y;
    }

    /**
     * The corner within touchRadius of (x, y) (all in the same units), else inside or outside of
     * the border.
     */
    public TouchPos getTouchPos(float x, float y, float touchRadius) {
        TouchPos nearest = null;
        float nearestDistance = touchRadius;
        for (int index = 0; index < POINT_COUNT; index++) {
            float distance = (float) Math.hypot(x - mPoints[index * 2], y - mPoints[index * 2 + 1]);
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = TouchPos.values()[index];
            }
        }
        if (nearest != null) {
            return nearest;
        }
        return contains(x, y) ? TouchPos.RECT_POINT_INNER : TouchPos.RECT_POINT_OUTER;
    }

    /**
     * Whether (x, y) lies inside the convex border: on the same side of each of its edges.
     */
    private boolean contains(float x, float y) {
        int sign = 0;
        for (int index = 0; index < POINT_COUNT; index++) {
            int next = (index + 1) % POINT_COUNT;
            float cross = (mPoints[next * 2] - mPoints[index * 2]) * (y - mPoints[index * 2 + 1])
                    - (mPoints[next * 2 + 1] - mPoints[index * 2 + 1]) * (x - mPoints[index * 2]);
            int side = (int) Math.signum(cross);
            if (side == 0) {
                continue;
            }
            if (sign != 0 && side != sign) {
                return false;
            }
            sign = side;
        }
        return true;
    }
}
