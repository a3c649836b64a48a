/*
 * A mutable bag of int layout values, mostly package-private fields that same-package code reads
 * and writes directly. Only two setters and one getter are public, and every field starts at 0.
 * toString prints six fields and leaves out contentWidth, itemSubCount and viewTop.
 */
package com.huawei.gallery.app.timebucket.normal;

public class GestureScaleCenterGroupInfo {
    int mFocusItemOffsetPosY;

    int mFocusItemLayoutPosY;

    int mAlignLineFirstItemPosition;

    public int getAlignLineFirstItemPosition(){
        return mAlignLineFirstItemPosition;
    }

    int mTitleViewH;

    int mSpanGap;

    int contentWidth;

    int itemSubCount;

    int viewTop;

    int mTotalItemCountBefore;


    public void setTotalItemCountBefore(int totalItemCount){
        mTotalItemCountBefore = totalItemCount;
    }

    public void setContentWidth(int width) {
        contentWidth = width;
    }

    @Override
    public String toString() {
        return "GestureScaleCenterGroupInfo{"
                + "mFocusItemOffsetPosY=" + mFocusItemOffsetPosY
                + ", mFocusItemLayoutPosY=" + mFocusItemLayoutPosY
                + ", mTitleViewH=" + mTitleViewH
                + ", mAlignLineFirstItemPosition=" + mAlignLineFirstItemPosition
                + ", mTotalItemCountBefore=" + mTotalItemCountBefore
                + ", mSpanGap=" + mSpanGap
                + '}';
    }
}
