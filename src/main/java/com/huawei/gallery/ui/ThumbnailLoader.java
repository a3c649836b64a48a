package com.huawei.gallery.ui;

import android.graphics.Bitmap;

import com.android.gallery3d.ui.BitmapLoader;

/**
 * A bitmap loader for one slot of a list or grid. It tells its owner (a ThumbnailLoaderListener)
 * about the quick preview and about the finished load, naming itself, so the owner finds the slot
 * through getSlotIndex() and the picture through getBitmap().
 */
public abstract class ThumbnailLoader extends BitmapLoader {
    protected final ThumbnailLoaderListener mListener;
    private final int mSlotIndex;

    protected ThumbnailLoader(ThumbnailLoaderListener listener, int slotIndex) {
        mListener = listener;
        mSlotIndex = slotIndex;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    @Override
    protected void onLoadComplete(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onComplete(this);
        }
    }

    @Override
    protected void onPreviewLoad(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onPreviewLoad(this, bitmap);
        }
    }
}
