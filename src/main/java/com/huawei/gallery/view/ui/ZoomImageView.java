/*
 * Shows a bitmap fitted and centred by an image matrix, and draws a white frame over it that marks
 * a sub-region given as fractions from 0 to 1 of the image. setRect turns the fractions into
 * pixels using defaultScale and the centring margins. The move methods shift the frame while
 * keeping its size, and stop it at the image edges. defaultScale comes from the first global
 * layout and again from each call to imageFill, and setRect needs that value and a drawable to be
 * set.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.gallery3d.util.GalleryLog;

public class ZoomImageView extends androidx.appcompat.widget.AppCompatImageView implements
        ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = PhotoBrowseView.class.getSimpleName();
    /**
     * Edges in rate units: 0 is the image's left or top, and 1 is its right or bottom.
     */
    private static final int MAX_BORDER = 1;
    private static final int MIN_BORDER = 0;
    private static final float MIN_RATE = 0.0f;
    private static final float MAX_RATE = 1.0f;
    /**
     * PAD_WIDTH is half of LINE_WIDTH; since a stroke is centred on its path, the 2-pixel inset
     * keeps the 4-pixel frame inside the image.
     */
    private static final float LINE_WIDTH = 4.0f;
    private static final float PAD_WIDTH = 2.0f;
    private static final float DEFAULT_ALPHA = 1.0f;

    private Paint paint;
    /**
     * Factor that maps the drawable's intrinsic size to its on-screen size; setRect reads it.
     */
    private float defaultScale;
    /**
     * Frame edges as fractions of the image, kept between 0 and 1 by setRect and the move methods.
     */
    private float leftRate;
    private float topRate;
    private float rightRate;
    private float bottomRate;
    /**
     * Frame edges in view pixels, derived from the rates; onDraw reads them.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private Rect rect;
    private Matrix mScaleMatrix;
    private long itemVersion;
    /**
     * Once true, later layout passes leave the matrix alone; imageFill still refits it on request.
     */
    private boolean isFirst = false;
    /**
     * Divisor used to halve sizes when centring.
     */
    private int centerPosition = 2;

    public ZoomImageView(Context context) {
        super(context);
        initView(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public long getItemVersion() {
        return itemVersion;
    }

    public void setItemVersion(long itemVersion) {
        this.itemVersion = itemVersion;
    }

    /**
     * MATRIX scale type makes the view follow setImageMatrix, so the image is placed only by the
     * translate and scale built here.
     */
    private void initView(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "error context is null");
            return;
        }
        mScaleMatrix = new Matrix();
        setScaleType(ImageView.ScaleType.MATRIX);
        initPaint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached and removed on detach, so the listener does not outlive the
        // window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * Fits the drawable into the view once. It returns early while no drawable is set, so the fit
     * happens on the first layout after an image arrives.
     */
    @Override
    public void onGlobalLayout() {
        if (!isFirst) {
            int imageWidth = 0;
            int imageHeight = 0;

            int width = getWidth();
            int height = getHeight();

            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            } else {
                imageWidth = drawable.getIntrinsicWidth();
                imageHeight = drawable.getIntrinsicHeight();
            }

            // For example, in a 400x300 view an 800x200 image gets 400/800 = 0.5, and a 200x100
            // image, smaller on both sides, gets min(2, 3) = 2.
            if (imageWidth < width && imageHeight > height) {
                defaultScale = height * 1.0f / imageHeight;
            } else if (imageWidth > width && imageHeight < height) {
                defaultScale = width * 1.0f / imageWidth;
            } else {
                defaultScale = 1.0f;
            }

            if ((imageWidth > width && imageHeight > height)
                    || ((imageWidth < width && imageHeight < height))) {
                defaultScale = Math.min(width * 1.0f / imageWidth, height * 1.0f / imageHeight);
            }

            // The translate centres the unscaled image, and the scale then runs about the view's
            // centre, so the image stays centred at any scale.
            int dx = width / centerPosition - imageWidth / centerPosition;
            int dy = height / centerPosition - imageHeight / centerPosition;
            int px = width / centerPosition;
            int py = height / centerPosition;

            mScaleMatrix.postTranslate(dx, dy);
            mScaleMatrix.postScale(defaultScale, defaultScale, px * 1.0f, py * 1.0f);
            setImageMatrix(mScaleMatrix);

            isFirst = true;
        }
    }

    /**
     * Clamps only the outer side of each edge: left and top cannot go below 0, and right and
     * bottom cannot go above 1. It then converts the rates to pixels and redraws.
     */
    public void setRect(float leftRate, float topRate, float rightRate, float bottomRate) {
        if (leftRate < MIN_RATE) {
            leftRate = MIN_RATE;
        }
        if (topRate < MIN_RATE) {
            topRate = MIN_RATE;
        }
        if (rightRate > MAX_RATE) {
            rightRate = MAX_RATE;
        }
        if (bottomRate > MAX_RATE) {
            bottomRate = MAX_RATE;
        }
        this.leftRate = leftRate;
        this.topRate = topRate;
        this.rightRate = rightRate;
        this.bottomRate = bottomRate;
        Drawable drawable = getDrawable();
        float imageWidth = drawable.getIntrinsicWidth() * defaultScale;
        float imageHeight = drawable.getIntrinsicHeight() * defaultScale;
        // For example, an 800x600 drawable in a 400x300 view has defaultScale 0.5 and zero
        // margins, so leftRate 0.25 gives left = 100 + 2 = 102.
        int marginX = (getWidth() - (int) imageWidth) / centerPosition;
        int marginY = (getHeight() - (int) imageHeight) / centerPosition;
        left = (int) (leftRate * imageWidth + marginX + PAD_WIDTH);
        top = (int) (topRate * imageHeight + marginY + PAD_WIDTH);
        right = (int) (rightRate * imageWidth + marginX - PAD_WIDTH);
        bottom = (int) (bottomRate * imageHeight + marginY - PAD_WIDTH);
        invalidate();
    }

    /**
     * Shifts both horizontal edges by the same amount so the frame keeps its width, and shortens
     * the step so the right edge stops at 1.
     */
    public void moveRight(float rate) {
        // For example, rightRate 0.95 with rate 0.1 cuts the step to 0.05, so the right edge lands
        // at 1.0 and the left edge moves 0.05.
        if (rightRate + rate > MAX_BORDER) {
            rate = MAX_BORDER - rightRate;
        }
        rightRate += rate;
        leftRate += rate;
        setRect(leftRate, topRate, rightRate, bottomRate);
    }

    /**
     * Mirrors moveRight: the step is cut so the left edge stops at 0, and both edges move
     * together.
     */
    public void moveLeft(float rate) {
        if (leftRate - rate < MIN_BORDER) {
            rate = leftRate - MIN_BORDER;
        }
        leftRate -= rate;
        rightRate -= rate;
        setRect(leftRate, topRate, rightRate, bottomRate);
    }

    public void moveBottom(float rate) {
        if (bottomRate + rate > MAX_BORDER) {
            rate = MAX_BORDER - bottomRate;
        }
        bottomRate += rate;
        topRate += rate;
        setRect(leftRate, topRate, rightRate, bottomRate);
    }

    public void moveTop(float rate) {
        if (topRate - rate < MIN_BORDER) {
            rate = topRate - MIN_BORDER;
        }
        topRate -= rate;
        bottomRate -= rate;
        setRect(leftRate, topRate, rightRate, bottomRate);
    }

    /**
     * Gives the frame a starting box from the current view size; the first setRect replaces it.
     */
    private void initPaint() {
        this.paint = new Paint();
        left = getWidth() / centerPosition;
        top = getHeight() / centerPosition;
        right = getWidth() / centerPosition + getWidth() / centerPosition / centerPosition;
        bottom = getHeight() / centerPosition + getHeight() / centerPosition / centerPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LINE_WIDTH);
        // Drawn after super.onDraw so the frame sits on top of the image.
        rect = new Rect(left, top, right, bottom);
        canvas.drawRect(rect, paint);
    }

    /**
     * Repeats the first-layout fit with a fresh matrix on every call, so a newly set bitmap is
     * re-centred and defaultScale matches it before setRect runs. It does nothing when no drawable
     * is set.
     */
    public void imageFill() {
        mScaleMatrix = new Matrix();
        int imageWidth = 0;
        int imageHeight = 0;

        int width = getWidth();
        int height = getHeight();

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        } else {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }

        if (imageWidth < width && imageHeight > height) {
            defaultScale = height * 1.0f / imageHeight;
        } else if (imageWidth > width && imageHeight < height) {
            defaultScale = width * 1.0f / imageWidth;
        } else {
            defaultScale = 1.0f;
        }

        if ((imageWidth > width && imageHeight > height)
                || ((imageWidth < width && imageHeight < height))) {
            defaultScale = Math.min(width * 1.0f / imageWidth, height * 1.0f / imageHeight);
        }

        int dx = width / centerPosition - imageWidth / centerPosition;
        int dy = height / centerPosition - imageHeight / centerPosition;
        int px = width / centerPosition;
        int py = height / centerPosition;

        mScaleMatrix.postTranslate(dx, dy);
        mScaleMatrix.postScale(defaultScale, defaultScale, px * 1.0f, py * 1.0f);
        setImageMatrix(mScaleMatrix);
    }
}
