package com.android.gallery3d.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Keeps recycled bitmaps for reuse as BitmapFactory.Options.inBitmap. A pool made with a width and
 * height holds only bitmaps of that size ("one size"); a pool made with a capacity alone takes any
 * size and hands out the best fit.
 */
public class BitmapPool {
    private final ArrayList<Bitmap> mPool;
    private final int mPoolLimit;
    private final int mWidth;
    private final int mHeight;
    private final boolean mIsOneSize;

    public BitmapPool(int width, int height, int poolLimit) {
        mWidth = width;
        mHeight = height;
        mPoolLimit = poolLimit;
        mPool = new ArrayList<>(poolLimit);
        mIsOneSize = true;
    }

    public BitmapPool(int poolLimit) {
        mWidth = -1;
        mHeight = -1;
        mPoolLimit = poolLimit;
        mPool = new ArrayList<>(poolLimit);
        mIsOneSize = false;
    }

    public boolean isOneSize() {
        return mIsOneSize;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Takes a bitmap out of a one-size pool; empty when the pool is empty.
     */
    public synchronized Optional<Bitmap> getBitmap() {
        int size = mPool.size();
        return size > 0 ? Optional.of(mPool.remove(size - 1)) : Optional.empty();
    }

    /**
     * Takes out a bitmap that can hold width x height pixels, preferring an exact match.
     */
    public synchronized Optional<Bitmap> getBitmap(int width, int height) {
        int best = -1;
        for (int i = mPool.size() - 1; i >= 0; i--) {
            Bitmap b = mPool.get(i);
            if (b.getWidth() == width && b.getHeight() == height) {
                return Optional.of(mPool.remove(i));
            }
            if (best < 0 && b.getAllocationByteCount() >= width * height * 4) {
                best = i;
            }
        }
        return best >= 0 ? Optional.of(mPool.remove(best)) : Optional.empty();
    }

    /**
     * Puts a bitmap back. A recycled bitmap, one of the wrong size, or one beyond the limit is
     * not kept.
     */
    public synchronized void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (mIsOneSize && (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight)) {
            return;
        }
        if (mPool.size() < mPoolLimit) {
            mPool.add(bitmap);
        }
    }

    public synchronized void clear() {
        mPool.clear();
    }
}
