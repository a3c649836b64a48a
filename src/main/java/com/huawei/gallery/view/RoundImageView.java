/*
 * Image view that clips itself to a circle centered in its bounds, with a radius of half the
 * shorter side. onDraw reads an Integer tag as an item type that sets symmetric padding, then
 * clips the image content. draw clips the whole view only when a background is set, so the
 * background is rounded too. Both rebuild the shared clip path from the current size before
 * clipping.
 */
package com.huawei.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.gallery3d.util.GalleryLog;

public class RoundImageView extends AppCompatImageView {
    private static final float ONE_HALF = 0.5f;
    private final Path mClipPath = new Path();
    /**
     * Starts at 2, which gives zero padding; the last tagged value is kept when the tag is not an
     * Integer.
     */
    private int mItemType = 2;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override // android.widget.ImageView, android.view.View
    protected void onDraw(Canvas canvas) {
        Object tag = getTag();
        if (tag instanceof Integer) {
            this.mItemType = ((Integer) tag).intValue();
        }
        int itemType = this.mItemType;
        if (itemType == 4) {
            // Example: width 227 gives 227 × 0.5 × 56 / 227 = 28 px on the left and right; type -4
            // applies the same ratio to height as top and bottom padding.
            int padding = (int) (((float) getWidth()) * ONE_HALF * 56.0f / 227.0f);
            setPadding(padding, 0, padding, 0);
        } else if (itemType == -4) {
            int padding = (int) (((float) getHeight()) * ONE_HALF * 56.0f / 227.0f);
            setPadding(0, padding, 0, padding);
        } else if (itemType == 2) {
            setPadding(0, 0, 0, 0);
        } else {
            GalleryLog.doNothing();
        }
        calculatePath();
        if (canvas == null) {
            return;
        }
        // save and restore confine the circular clip to this draw call.
        canvas.save();
        canvas.clipPath(this.mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override // android.view.View
    public void draw(Canvas canvas) {
        if (getBackground() != null) {
            calculatePath();
            if (canvas == null) {
                return;
            }
            canvas.save();
            canvas.clipPath(this.mClipPath);
            super.draw(canvas);
            canvas.restore();
            return;
        }
        super.draw(canvas);
    }

    private void calculatePath() {
        // Example: a 200×100 view gives radius 50 at center (100, 50); odd sizes are truncated by
        // integer division.
        int radius = Math.min(getWidth(), getHeight()) / 2;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        this.mClipPath.reset();
        this.mClipPath.addCircle((float) centerX, (float) centerY, (float) radius, Path.Direction.CW);
    }
}
