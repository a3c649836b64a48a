/*
 * Carries the values for a map album in one of two shapes. The first constructor sets an end time
 * and a bounding box; the second sets a display size in pixels and its span in latitude/longitude
 * units. Fields that the chosen constructor doesn't set stay at zero.
 */
package com.android.gallery3d.data;

public class MapAlbumParams {
    private double mLeft;
    private double mTop;
    private double mRight;
    private double mBottom;
    private long mEnd;
    private int mShowWidthPx;
    private int mShowHeightPx;
    private double mWidthInLatLng;
    private double mHeightInLatLng;

    /**
     * MapAlbum reads left and right as its latitude bounds and top and bottom as its longitude
     * bounds.
     */
    public MapAlbumParams(long end, double left, double top, double right, double bottom) {
        mEnd = end;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * Leaves the end time and all four bounds at zero, so an album built from this form filters on
     * an empty box.
     */
    public MapAlbumParams(int showWidthPx, int showHeightPx, double widthInLatLng, double heightInLatLng) {
        mShowWidthPx = showWidthPx;
        mShowHeightPx = showHeightPx;
        mWidthInLatLng = widthInLatLng;
        mHeightInLatLng = heightInLatLng;
    }

    public double getLeft() {
        return mLeft;
    }

    public double getTop() {
        return mTop;
    }

    public double getRight() {
        return mRight;
    }

    public double getBottom() {
        return mBottom;
    }

    public long getEnd() {
        return mEnd;
    }

    public int getShowWidthPx() {
        return mShowWidthPx;
    }

    public int getShowHeightPx() {
        return mShowHeightPx;
    }

    public double getWidthInLatLng() {
        return mWidthInLatLng;
    }

    public double getHeightInLatLng() {
        return mHeightInLatLng;
    }
}
