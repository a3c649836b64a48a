package com.huawei.vision.model;

import android.graphics.Bitmap;

import com.android.gallery3d.util.LogTags;

/**
 * ImageData
 * Description: image data wrapper
 */
public class ImageData {
    private static final String TAG = LogTags.getAppTag("ImageData");
    /**
     * May be null. The bitmap is shared with the caller, not copied, so recycling it elsewhere
     * affects this wrapper.
     */
    private Bitmap mBitmap;

    /**
     * Create ImageData instance
     * @param bitmap image bitmap
     * @param orientation rotation degree
     */
    public ImageData(Bitmap bitmap, int orientation) {
        mBitmap = bitmap;
    }

    /**
     * Set bitmap for ImageData
     *
     * @param bitmap input bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
