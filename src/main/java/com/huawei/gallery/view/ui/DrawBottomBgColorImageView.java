/*
 * View that draws the bg_frame_bottom nine-patch across the lower half of its area on each draw.
 * The nine-patch spans the full view width. Its bounds are widened by the nine-patch padding so
 * that its content area matches that band.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;

public class DrawBottomBgColorImageView extends View {
    private static final String TAG = LogTags.getAppTag("DrawBottomBgColorImageView");

    protected static final float BOTTOM_SHADE_HEIGHT_RATE = 0.5f;

    private NinePatchDrawable mNinePatchDrawable = null;

    private int mWidth;

    private int mHeight;

    public DrawBottomBgColorImageView(Context context) {
        this(context, null);
    }

    public DrawBottomBgColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_frame_bottom);
        // Only a nine-patch resource is kept; otherwise the field remains null.
        if (drawable instanceof NinePatchDrawable) {
            mNinePatchDrawable = (NinePatchDrawable) drawable;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is cached on each draw because drawFrame reads mWidth for the frame width.
        mWidth = getWidth();
        mHeight = getHeight();
        drawBottomBackgroundColor(canvas);
    }

    /**
     * Bounds grow outward by the padding on every side, so the content area covers exactly mWidth
     * by height from x, y.
     */
    protected void drawFrame(Canvas canvas, Rect padding, int x, int y, int height) {
        int x1 = x - padding.left;
        int y1 = y - padding.top;
        mNinePatchDrawable.setBounds(x1, y1, x1 + mWidth + padding.left + padding.right,
                y1 + height + padding.top + padding.bottom);
        mNinePatchDrawable.draw(canvas);
    }

    protected void drawBottomBackgroundColor(Canvas canvas) {
        if (canvas == null) {
            GalleryLog.error(TAG, "error canvas is null");
            return;
        }

        // With a 0.5 rate, a 300-pixel-high view gets a 150-pixel band starting at y = 150.
        int height = (int) (mHeight * BOTTOM_SHADE_HEIGHT_RATE);
        int y = mHeight - height;
        // Shifting the canvas lets drawFrame work from 0, 0; the opposite translate afterwards
        // restores the canvas for later drawing.
        canvas.translate(0, y);
        Rect padding = new Rect();
        mNinePatchDrawable.getPadding(padding);
        drawFrame(canvas, padding, 0, 0, height);
        canvas.translate(0, -y);
    }

}
