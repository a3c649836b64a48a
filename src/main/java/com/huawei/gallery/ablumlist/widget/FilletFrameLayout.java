/*
 * Frame layout that clips its drawing to a rectangle with 16 dp rounded corners. The rounded path
 * is rebuilt only when layout reports changed bounds, and onDraw clips the canvas to that path
 * before the superclass draws.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.gallery3d.util.GalleryUtils;

/**
 * the fillet FrameLayout
 */
public class FilletFrameLayout extends FrameLayout {
    private static final int RADIUS = GalleryUtils.dpToPixel(16);

    /**
     * The eight values are the x and y radii of the four corners, all equal here.
     */
    private static final float[] RADIUS_ARRAY = {RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS};

    private Path mPath = new Path();

    private RectF mRectF = new RectF();

    public FilletFrameLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw by default. Clearing that flag lets the clip in onDraw run; the
        // other constructors do the same.
        setWillNotDraw(false);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Left and top stay at 0 while right and bottom take the measured size, which matches
            // the view's own coordinates.
            mRectF.right = getMeasuredWidth();
            mRectF.bottom = getMeasuredHeight();
            mPath.reset();
            mPath.addRoundRect(mRectF, RADIUS_ARRAY, Path.Direction.CW);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is set before super.onDraw so that the superclass drawing is limited to the
        // rounded path.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
