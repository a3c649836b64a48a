/*
 * Draws a bitmap and render matrix supplied through MiddleLayerView in two ways. The first is a
 * one-frame pre-draw of a rotated copy into a given rectangle; the second draws the original
 * through the matrix whenever the matrix is not identity. attachToTarget and detachFromTarget add
 * the view to a parent and remove it, and detaching also clears the bitmaps and matrix.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.common.BitmapUtils;
import com.huawei.gallery.middlelayer.MiddleLayerView;

/**
 * View that draws a bitmap during the screen rotate transition animation
 */
public class ScreenRotateAnimatorView extends View implements MiddleLayerView {

    private final Matrix mRenderMatrix = new Matrix();
    private boolean mIsAttached = false;

    private Bitmap mBitmap;
    /**
     * Rotated copy made on the first pre-draw frame and reused until reset. While it is non-null,
     * a later preDraw with another rotation does not rebuild it.
     */
    private Bitmap mPreDrawBitmap;
    private final Rect mSourceRect = new Rect();

    private Paint mPaint;
    private boolean mIsPreDraw;
    private int mRotation;

    public ScreenRotateAnimatorView(Context context) {
        super(context);
        initParams();
    }

    private void initParams() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void setRenderMatrix(Matrix matrix) {
        mRenderMatrix.set(matrix);
    }

    /**
     * reset information
     */
    public void reset() {
        mBitmap = null;
        mRenderMatrix.reset();
        mPreDrawBitmap = null;
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // The pre-draw lasts one frame: the flag is cleared after drawing, so later invalidations
        // take only the matrix path.
        if (mIsPreDraw) {
            if (mBitmap != null && !mBitmap.isRecycled() && mPreDrawBitmap == null) {
                mPreDrawBitmap = BitmapUtils.rotateBitmap(mBitmap, mRotation, false);
            }
            if (mPreDrawBitmap != null) {
                canvas.drawBitmap(mPreDrawBitmap, null, mSourceRect, mPaint);
            }
            mIsPreDraw = false;
        }
        // An identity matrix, as after reset, means nothing more is drawn.
        if (mRenderMatrix.isIdentity()) {
            return;
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, mRenderMatrix, mPaint);
        }
    }

    @Override
    public boolean isAttached() {
        return mIsAttached;
    }

    @Override
    public void attachToTarget(ViewGroup target) {
        setVisibility(View.VISIBLE);
        target.addView(this);
        mIsAttached = true;
    }

    @Override
    public void detachFromTarget(ViewGroup target) {
        setVisibility(View.GONE);
        target.removeView(this);
        mIsAttached = false;
        reset();
    }

    /**
     * pre draw
     *
     * @param rect draw area
     * @param rotation rotation degree
     */
    public void preDraw(Rect rect, int rotation) {
        // Stores the area and rotation; invalidate then schedules the onDraw that uses them.
        mSourceRect.set(rect);
        mRotation = rotation;
        mIsPreDraw = true;
        invalidate();
    }

    @Override
    public View get() {
        return this;
    }
}
