/*
 * Wraps one Bitmap as a ScreenNail, reporting its size and drawing it scaled into a destination
 * rectangle with bitmap filtering on. Both draw methods return without drawing when the canvas is
 * null or the bitmap has been recycled.
 */
package com.huawei.gallery.view.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class BitmapScreenNail implements ScreenNail {
    private static final String TAG = LogTags.getAppTag("BitmapScreenNail");

    private static final float STROKE_WIDTH = 3.0f;

    /**
     * recycle() recycles this bitmap, after which both draw methods do nothing.
     */
    private final Bitmap mBitmap;

    private Paint mPaint;

    /**
     * Reused by the x/y/width/height draw; for example (10, 20, 100, 50) becomes left 10, top 20,
     * right 110, bottom 70.
     */
    private RectF mDstRect = new RectF();

    public BitmapScreenNail(Bitmap bitmap) {
        this.mBitmap = bitmap;
        mPaint = new Paint();
    }

    @Override
    public int getWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void recycle() {
        mBitmap.recycle();
    }

    @Override
    public void draw(Canvas canvas, Rect src, RectF dest) {
        if (canvas == null || dest == null) {
            GalleryLog.error(TAG, "error canvas is null or dest is null");
            return;
        }
        mPaint.setFilterBitmap(true);
        if (mBitmap.isRecycled()) {
            return;
        }
        // A null src draws the whole bitmap into dest.
        canvas.drawBitmap(mBitmap, src, dest, mPaint);
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height) {
        if (canvas == null) {
            GalleryLog.error(TAG, "error canvas is null");
            return;
        }

        mDstRect.set(x, y, x + width, y + height);
        mPaint.setFilterBitmap(true);
        if (mBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mDstRect, mPaint);
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
