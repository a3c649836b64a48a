/*
 * Draws a bitmap clipped to a rounded rectangle inside the view's padding, optionally outlined by
 * a rounded stroke drawn underneath it. The setters store the radius, stroke width, inner padding
 * and line alpha, and refreshMaskRadius turns them and the current size into two paths. That
 * happens only in setRadius or on a layout whose bounds changed, so setLineWidth and
 * setInnerPadding should come before setRadius. onDraw then strokes the line path and clips to the
 * mask path before drawing the bitmap.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class PeopleCoverView extends View {
    private Drawable mDrawable;

    private int mInnerPadding;

    private Context mContext;

    private Paint mPaint;

    private Path mLinePath;

    private Path mMaskPath;

    private RectF mLineRect;

    private RectF mMaskRect;

    private float[] mLineRadius;

    private float[] mMaskRadius;

    private float mRadius = 0F;

    /**
     * Stroke opacity from 0 to 1; below MIN_ALPHA the outline is not drawn at all.
     */
    private float mLineAlpha = 0F;

    private static final float MIN_ALPHA = 0.01F;

    private static final int MAX_ALPHA = 255;

    /**
     * Path.addRoundRect takes an x and a y radius for each of the four corners.
     */
    private static final int RADIUS_COUNT = 8;

    public PeopleCoverView(Context context) {
        super(context);
        mLinePath = new Path();
        mMaskPath = new Path();
        mLineAlpha = 0F;
        mLineRadius = new float[RADIUS_COUNT];
        mMaskRadius = new float[RADIUS_COUNT];
        mLineRect = new RectF();
        mMaskRect = new RectF();
        init(context, null);
    }

    public PeopleCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePath = new Path();
        mMaskPath = new Path();
        mLineAlpha = 0F;
        mLineRadius = new float[RADIUS_COUNT];
        mMaskRadius = new float[RADIUS_COUNT];
        mLineRect = new RectF();
        mMaskRect = new RectF();
        init(context, attrs);
    }

    public PeopleCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePath = new Path();
        mMaskPath = new Path();
        mLineAlpha = 0F;
        mLineRadius = new float[RADIUS_COUNT];
        mMaskRadius = new float[RADIUS_COUNT];
        mLineRect = new RectF();
        mMaskRect = new RectF();
        init(context, attrs);
    }

    /**
     * Uses the current size, which is 0 before the first layout, so the paths may only be built
     * later by onLayout.
     */
    public void setRadius(float radius) {
        mRadius = radius;
        refreshMaskRadius(getWidth(), getHeight());
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        // Draws the view through a hardware layer on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mContext = context;
        // stroke color from the system extension resources
        int color = context.getColor(33882528);
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
    }

    /**
     * Maps 0..1 onto the paint's 0..255 alpha: for example, 0.5 gives round(127.5) = 128.
     */
    public void setLineAlpha(float lineAlpha) {
        mLineAlpha = lineAlpha;
        mPaint.setAlpha(Math.round(lineAlpha * MAX_ALPHA));
    }

    public void setLineWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setInnerPadding(int innerPadding) {
        mInnerPadding = innerPadding;
    }

    public void setBitmap(Bitmap bitmap) {
        mDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skips the rebuild when the bounds did not change, because the paths depend only on size,
        // padding and the stored settings.
        if (changed) {
            refreshMaskRadius(right - left, bottom - top);
        }
    }

    /**
     * Paths are built in padded coordinates with the origin at the padding's top-left. Example: a
     * 200x200 view with padding 10 gives 180x180. With stroke 2 and radius 20, the line rect is
     * (2,2,178,178) with radius 18. With inner padding 4, the mask is (4,4,176,176) with radius
     * 16.
     */
    private void refreshMaskRadius(int width, int heigh) {
        int widthPadding = width - getPaddingLeft() - getPaddingRight();
        int heightPadding = heigh - getPaddingTop() - getPaddingBottom();
        // Without a positive padded size and radius, the paths keep their previous contents, which
        // are empty if they were never built.
        if (widthPadding > 0 && heightPadding > 0 && mRadius > 0) {

            float lineOffset = mPaint.getStrokeWidth();
            // without an inner padding the mask follows the stroke width
            float innerPadding = lineOffset;
            Arrays.fill(mLineRadius, mRadius - lineOffset);
            mLineRect.set(lineOffset, lineOffset, widthPadding - lineOffset, heightPadding
                    - lineOffset);

            if (mInnerPadding > 0) {
                innerPadding = mInnerPadding;
            } else {
                mInnerPadding = 0;
            }
            Arrays.fill(mMaskRadius, mRadius - innerPadding);
            mMaskRect.set(innerPadding, innerPadding, widthPadding - innerPadding, heightPadding
                    - innerPadding);

            mLinePath.reset();
            mLinePath.addRoundRect(mLineRect, mLineRadius, Path.Direction.CW);

            mMaskPath.reset();
            mMaskPath.addRoundRect(mMaskRect, mMaskRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the padding corner so the padded-coordinate paths line up with the
        // content area.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (Float.compare(mLineAlpha, MIN_ALPHA) >= 0) {
            canvas.drawPath(mLinePath, mPaint);
        }
        // The clip is set while translated, and it stays fixed after the translate back. If the
        // mask path is still empty, nothing of the bitmap shows.
        canvas.clipPath(mMaskPath);
        canvas.translate(-getPaddingLeft(), -getPaddingTop());

        if (mDrawable != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            // Stretches the bitmap over the whole padded area, and the mask then trims its
            // corners.
            mDrawable.setBounds(left, top, right, bottom);
            mDrawable.draw(canvas);
        }
        // Undoes both the clip and the translations so later drawing is unaffected.
        canvas.restore();
    }
}
