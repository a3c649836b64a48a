/*
 * Shows a slideshow: each slide slowly pans and zooms, and new slides cross-fade over the previous
 * one. next sets up the incoming bitmap and its SlideshowAnimation and keeps the outgoing ones as
 * the previous slide. onDraw then draws both with alphas taken from the one-second transition, and
 * keeps invalidating while any animation is still running. When paused or stopped, it draws only
 * the current bitmap, fitted and centred. When paused but not stopped, it adds a play icon.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.android.gallery3d.anim.Animation;
import com.android.gallery3d.anim.FloatAnimation;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.presenter.SlideshowPresenter;
import com.huawei.photos.R;

import java.security.SecureRandom;
import java.util.Optional;

public class SlideshowView extends View {
    protected static final float MOVE_SPEED = 0.2f;
    private static final int TWO_INT_VALUE = 2;
    private static final float TWO_VALUE = 2.0f;
    /**
     * Cross-fade progress from 0 to 1 over TRANSITION_DURATION milliseconds. It is restarted by
     * every call to next.
     */
    protected final FloatAnimation mTransitionAnimation = new FloatAnimation(0, 1,
            TRANSITION_DURATION);
    protected Bitmap mPrevBitmap;
    protected Bitmap mCurrentBitmap;
    protected int mPrevRotation;
    protected int mCurrentRotation;
    protected SlideshowAnimation mPrevAnimation;
    protected SlideshowAnimation mCurrentAnimation;
    protected static final float SCALE_SPEED = 0.2f;
    private static final float FIX_DISTANCE = 0.5f;
    private static final int MAX_ALPHA = 255;
    private static final int TRANSITION_DURATION = 1000;
    private static final int ORIENTATION_180 = 180;
    private static final int QUARTER_CIRCLE = 90;

    /**
     * Supplies the random pan direction of each new SlideshowAnimation.
     */
    private SecureRandom mRandom = new SecureRandom();

    private Paint mPaint = new Paint();

    private Drawable mPlayIconDrawable;

    private boolean mIsSlideshowPaused = false;

    private boolean mIsSlideshowStop = false;

    public SlideshowView(Context context) {
        super(context);
        initView(context);
    }

    public SlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SlideshowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Unlike the other constructors, this one does not call initView, so no play icon is loaded
     * and renderPauseState draws none.
     */
    public SlideshowView(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context) {
        if (context == null) {
            return;
        }
        mPlayIconDrawable = context.getDrawable(R.drawable.btn_video_play);
    }

    /**
     * Returns the bitmap unchanged here; subclasses can override it to crop around the given
     * point. An empty result means the current slide is not replaced.
     */
    protected Optional<Bitmap> cropBitmap(Bitmap bitmap, int rotation, Point point) {
        return Optional.ofNullable(bitmap);
    }

    /**
     * The bitmap that was previous before this call is recycled unless it is also the current one.
     * If the same bitmap arrives again, there is no previous slide, so it is drawn without a
     * cross-fade.
     */
    public void next(SlideshowPresenter.Slide slide, int duration) {
        Bitmap bitmap = slide.getBitmap();
        int rotation = slide.getItem().getRotation();
        Point faceCenter = slide.getFaceCenter();
        mTransitionAnimation.start();
        if (mPrevBitmap != null && mPrevBitmap != mCurrentBitmap) {
            mPrevBitmap.recycle();
        }
        if (mCurrentBitmap == bitmap) {
            mPrevBitmap = null;
            mPrevAnimation = null;
            mPrevRotation = 0;
        } else {
            mPrevBitmap = mCurrentBitmap;
            mPrevAnimation = mCurrentAnimation;
            mPrevRotation = mCurrentRotation;
        }
        mCurrentRotation = rotation;
        if (cropBitmap(bitmap, rotation, faceCenter).isPresent()) {
            mCurrentBitmap = cropBitmap(bitmap, rotation, faceCenter).get();
            // An even number of quarter turns (0 or 180) keeps the bitmap's width and height. Odd
            // ones swap them; 270 / 90 = 3 is odd. The animation's fit is therefore worked out on
            // the image as it appears on screen.
            if (((rotation / QUARTER_CIRCLE) & 1) == 0) {
                mCurrentAnimation = new SlideshowAnimation(mCurrentBitmap.getWidth(),
                        mCurrentBitmap.getHeight(), mRandom, duration);
            } else {
                mCurrentAnimation = new SlideshowAnimation(mCurrentBitmap.getHeight(),
                        mCurrentBitmap.getWidth(), mRandom, duration);
            }
            mCurrentAnimation.start();
        }
        invalidate();
    }

    /**
     * Only drops the references; the bitmaps are not recycled here.
     */
    public void release() {
        if (mPrevBitmap != null) {
            mPrevBitmap = null;
        }
        if (mCurrentBitmap != null) {
            mCurrentBitmap = null;
        }
    }

    /**
     * Fits the bitmap inside the view, with width and height swapped for 90 or 270 degrees. For a
     * 1080x1920 view and a 4000x3000 bitmap rotated 90, the scale is min(1080/3000, 1920/4000) =
     * 0.36.
     */
    private void renderPauseState(Canvas canvas) {
        if (mCurrentBitmap == null) {
            return;
        }
        canvas.save();
        int width = this.getWidth();
        int height = this.getHeight();
        int bitmapWidth = mCurrentBitmap.getWidth();
        int bitmapHeight = mCurrentBitmap.getHeight();
        if (mCurrentRotation % ORIENTATION_180 != 0) {
            bitmapWidth = mCurrentBitmap.getHeight();
            bitmapHeight = mCurrentBitmap.getWidth();
        }
        float scale = Math.min(width / (float) bitmapWidth, height / (float) bitmapHeight);
        // Translate, scale, then rotate about the origin, so a bitmap drawn centred on the origin
        // ends up centred in the view.
        canvas.translate(width / TWO_VALUE, height / TWO_VALUE);
        canvas.scale(scale, scale);
        canvas.rotate(mCurrentRotation, 0, 0);
        canvas.drawBitmap(mCurrentBitmap,
                (0 - mCurrentBitmap.getWidth()) / TWO_VALUE,
                (0 - mCurrentBitmap.getHeight()) / TWO_VALUE, mPaint);
        canvas.restore();
        // The play icon is drawn, centred in the view, only when paused and not stopped.
        if (mPlayIconDrawable == null || mIsSlideshowStop) {
            return;
        }
        canvas.save();
        canvas.translate(width / TWO_VALUE, height / TWO_VALUE);
        int iconWidth = mPlayIconDrawable.getIntrinsicWidth();
        int iconHeight = mPlayIconDrawable.getIntrinsicHeight();
        mPlayIconDrawable.setBounds((0 - iconWidth) / TWO_INT_VALUE, (0 - iconHeight) / TWO_INT_VALUE,
                iconWidth / TWO_INT_VALUE, iconHeight / TWO_INT_VALUE);
        mPlayIconDrawable.draw(canvas);
        canvas.restore();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getBackGroudColor());
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        if (mIsSlideshowPaused || mIsSlideshowStop) {
            // The shared paint may still hold a partial alpha from a cross-fade frame, so it is
            // set back to opaque.
            mPaint.setAlpha(MAX_ALPHA);
            renderPauseState(canvas);
            return;
        }
        long time = SystemClock.uptimeMillis();
        boolean more = mTransitionAnimation.calculate(time);
        // With no previous bitmap, the current one is drawn fully opaque at once.
        float progress = (mPrevBitmap == null)
                ? 1f
                : mTransitionAnimation.get();
        // The previous slide fades out at alpha 255 * (1 - progress) while the current one fades
        // in at 255 * progress. At progress 0.25 that is 191 and 63.
        if ((mPrevBitmap != null) && (progress != 1f)) {
            SlideshowAnimation anim = mPrevAnimation;
            if (anim != null) {
                more |= mPrevAnimation.calculate(time);
                canvas.save();
                mPaint.setAlpha((int) (MAX_ALPHA * (1f - progress)));
                mPrevAnimation.apply(canvas);
                canvas.rotate(mPrevRotation, 0, 0);
                canvas.drawBitmap(mPrevBitmap,
                        (0 - mPrevBitmap.getWidth()) / TWO_VALUE,
                        (0 - mPrevBitmap.getHeight()) / TWO_VALUE, mPaint);
                canvas.restore();
            }
        }
        if (mCurrentBitmap != null) {
            SlideshowAnimation anim = mCurrentAnimation;
            if (anim != null) {
                more |= mCurrentAnimation.calculate(time);
                canvas.save();
                mPaint.setAlpha((int) (MAX_ALPHA * progress));
                mCurrentAnimation.apply(canvas);
                canvas.rotate(mCurrentRotation, 0, 0);
                canvas.drawBitmap(mCurrentBitmap,
                        (0 - mCurrentBitmap.getWidth()) / TWO_VALUE,
                        (0 - mCurrentBitmap.getHeight()) / TWO_VALUE, mPaint);
                canvas.restore();
            }
        }
        // more is true while the transition or either slide animation has time left, so frames
        // keep being requested until all have finished.
        if (more) {
            invalidate();
        }
    }

    public void setSlideShowPauseState(boolean isSlideshowPaused) {
        mIsSlideshowPaused = isSlideshowPaused;
    }

    public void setSlideShowStopState(boolean isSlideshowStop) {
        mIsSlideshowStop = isSlideshowStop;
    }

    protected int getBackGroudColor() {
        return Color.BLACK;
    }

    /**
     * A slow pan and zoom. The image starts fitted to the view, grows to 1.2 times that fit, and
     * drifts along a random vector over the given duration.
     */
    protected class SlideshowAnimation extends Animation {
        private final int mWidth;
        private final int mHeight;
        private float mProgress;

        private final PointF mMovingVector;

        public SlideshowAnimation(int width, int height, SecureRandom random,
                                  int duration) {
            mWidth = width;
            mHeight = height;
            // Each component is 0.2 * (r - 0.5) times the dimension, with r in [0, 1), so the
            // drift stays within about 10% either way. For a width of 1000, x lies in [-100, 100).
            mMovingVector = new PointF((width * MOVE_SPEED)
                    * (random.nextFloat() - FIX_DISTANCE), (height * MOVE_SPEED)
                    * (random.nextFloat() - FIX_DISTANCE));
            setDuration(duration);
        }

        public float getProgress() {
            return mProgress;
        }

        /**
         * Only sets the translation and scale. The caller then rotates and draws the bitmap
         * centred on the origin.
         */
        public void apply(Canvas canvas) {
            if (canvas == null) {
                GalleryLog.error("SlideshowAnimation", "error canvas is null");
                return;
            }
            int viewWidth = SlideshowView.this.getWidth();
            int viewHeight = SlideshowView.this.getHeight();
            float bitmapScale = Math.min(viewWidth / (float) mWidth,
                    viewHeight / (float) mHeight);
            float scale = bitmapScale * (1f + SCALE_SPEED * mProgress);
            canvas.translate((viewWidth / TWO_VALUE) + (mMovingVector.x * mProgress),
                    (viewHeight / TWO_VALUE) + (mMovingVector.y * mProgress));
            canvas.scale(scale, scale);
        }

        @Override
        protected void onCalculate(float progress) {
            mProgress = progress;
        }

    }

}
