/*
 * Draws one bitmap scaled into a rectangle set by the caller. setBitmap and setRenderRect only
 * store their values, so a new image appears on the next draw pass, and reset clears both so later
 * draws paint nothing.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PhotoBrowseAnimatorView extends View {
    private Bitmap mBitmap;

    private Rect mRenderRect;

    private Paint mPaint;

    public PhotoBrowseAnimatorView(Context context) {
        super(context);
        initParams();
    }

    /**
     * This constructor and the next leave the paint null, which drawBitmap accepts, drawing
     * without the anti-aliasing the one-argument constructor sets up.
     */
    public PhotoBrowseAnimatorView(Context mContext, AttributeSet attr, int defStyle) {
        super(mContext, attr, defStyle);
    }

    public PhotoBrowseAnimatorView(Context mContext, AttributeSet attributeSet) {
        super(mContext, attributeSet);
    }

    private void initParams() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setRenderRect(Rect rect) {
        mRenderRect = rect;
    }

    public void reset() {
        mBitmap = null;
        mRenderRect = null;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // A recycled bitmap cannot be drawn, so the view paints nothing until a live one is set.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        if (mRenderRect == null) {
            return;
        }
        // A null source rectangle draws the whole bitmap, scaled to fill mRenderRect.
        canvas.drawBitmap(mBitmap, null, mRenderRect, mPaint);
    }
}
