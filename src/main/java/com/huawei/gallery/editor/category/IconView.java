package com.huawei.gallery.editor.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * An editor menu entry that shows a bitmap (a thumbnail or an icon) at an alpha, inside bounds
 * that subclasses may compute, with an optional mask drawn on top.
 */
public class IconView extends View {
    protected Rect mBitmapBounds = new Rect();
    protected boolean isNeedMask = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;

    public IconView(Context context) {
        super(context);
    }

    /**
     * Shows bitmap at alpha (0 to 255).
     */
    public void setBitmapWithAlpha(Bitmap bitmap, int alpha) {
        mBitmap = bitmap;
        mPaint.setAlpha(alpha);
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The bitmap fills the whole view; subclasses place it otherwise.
     */
    public void computeBitmapBounds() {
        mBitmapBounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        computeBitmapBounds();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, null, mBitmapBounds, mPaint);
        }
        if (isNeedMask) {
            drawMask(canvas);
        }
    }

    /**
     * Draws the mask over the bitmap; the base entry has none.
     */
    protected void drawMask(Canvas canvas) {
    }
}
