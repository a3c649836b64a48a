package com.huawei.gallery.util;

/**
 * Where the illustration of an empty page goes: the orientation of the page (picture beside or
 * above the text), the size the picture may take and its start and top margin.
 */
public class IllustrationLayoutParams {
    private final int mOrientation;
    private final int mWidth;
    private final int mHeight;
    private final int mLeftMargin;
    private final int mTopMargin;

    public IllustrationLayoutParams(int orientation, int width, int height, int leftMargin, int topMargin) {
        mOrientation = orientation;
        mWidth = width;
        mHeight = height;
        mLeftMargin = leftMargin;
        mTopMargin = topMargin;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getLeftMargin() {
        return mLeftMargin;
    }

    public int getTopMargin() {
        return mTopMargin;
    }
}
