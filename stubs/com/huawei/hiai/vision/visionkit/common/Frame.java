/*
 * Stand-in for the HiAI vision kit's Frame (com.huawei.hiai.vision.visionkit.common, the maker's
 * SDK): one still image handed to a detector, with the scaled copy that the detector's frame
 * check makes when the image is larger than the engine takes.
 */

package com.huawei.hiai.vision.visionkit.common;

import android.graphics.Bitmap;

/**
 * An image for a detector: the caller's bitmap and, after the frame check, a scaled target bitmap
 * with its scale.
 */
public class Frame {
    private Bitmap mBitmap;

    private Bitmap mTargetBitmap;

    private float mScale = 1.0f;

    private int mImageSourceType;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getTargetBitmap() {
        return mTargetBitmap;
    }

    /**
     * Sets the scaled copy that is sent instead of the bitmap; scale is its size over the
     * bitmap's size.
     */
    public void setTargetBitmap(Bitmap targetBitmap, float scale) {
        mTargetBitmap = targetBitmap;
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    /** Whether results on the target bitmap must be mapped back to the bitmap's size. */
    public boolean isNeedResize() {
        return mScale != 1.0f && mScale > 0;
    }

    public int getImageSourceType() {
        return mImageSourceType;
    }

    public void setImageSourceType(int imageSourceType) {
        mImageSourceType = imageSourceType;
    }
}
