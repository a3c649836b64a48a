package com.huawei.gallery.view.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * The screen nail of a photo in the browser. It starts either as a placeholder of the item's size
 * (drawn as a grey box, with the loading tip when enabled) or with a decoded bitmap. combine
 * moves a newly decoded bitmap into the placeholder, which then fades the bitmap in. It also
 * remembers whether the bitmap came from the camera's cache and whether the file was completely
 * saved when it was decoded.
 */
public class TiledScreenNail implements ScreenNail {
    private static final String TAG = LogTags.getAppTag("TiledScreenNail");

    private static final int PLACEHOLDER_COLOR = 0xFF3C3C3C;

    private static final int LOADING_TIP_COLOR = 0xFFFFFFFF;

    private static final float LOADING_TIP_TEXT_SIZE = 42f;

    private static final long DURATION_FADE_IN = 180L;

    private static final long ANIMATION_NOT_STARTED = -1L;

    private static final long ANIMATION_DONE = -2L;

    private static String sLoadingTip = "";

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private final RectF mDstRect = new RectF();

    private Bitmap mBitmap;

    private int mWidth;

    private int mHeight;

    private boolean mIsBitmapFromCache;

    private boolean mIsFileSaveComplete = true;

    private boolean mIsLoadingTipEnabled;

    private long mAnimationStartTime = ANIMATION_DONE;

    /**
     * A placeholder of the given size, shown until a bitmap is combined into it.
     */
    public TiledScreenNail(int width, int height) {
        setSize(width, height);
    }

    public TiledScreenNail(Bitmap bitmap) {
        this(bitmap, false, true, false);
    }

    public TiledScreenNail(Bitmap bitmap, boolean isFromCache, boolean isFileSaveComplete) {
        this(bitmap, isFromCache, isFileSaveComplete, false);
    }

    /**
     * A screen nail of the bitmap; with isAnimating the bitmap fades in when first drawn.
     */
    public TiledScreenNail(Bitmap bitmap, boolean isFromCache, boolean isFileSaveComplete,
            boolean isAnimating) {
        mBitmap = bitmap;
        if (bitmap != null) {
            mWidth = bitmap.getWidth();
            mHeight = bitmap.getHeight();
        }
        mIsBitmapFromCache = isFromCache;
        mIsFileSaveComplete = isFileSaveComplete;
        mAnimationStartTime = isAnimating ? ANIMATION_NOT_STARTED : ANIMATION_DONE;
    }

    /**
     * The text drawn on placeholders whose loading tip is enabled.
     */
    public static void setLoadingTip(String loadingTip) {
        sLoadingTip = loadingTip == null ? "" : loadingTip;
    }

    /**
     * A size that is not positive leaves a 1x1 placeholder, so it can still be laid out.
     */
    private void setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            mWidth = 1;
            mHeight = 1;
        } else {
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * Resizes a placeholder to the item's new size; a screen nail that has its bitmap keeps the
     * bitmap's size.
     */
    public void updatePlaceholderSize(int width, int height) {
        if (mBitmap != null) {
            return;
        }
        setSize(width, height);
    }

    public void enableLoadingTip(boolean isEnabled) {
        mIsLoadingTipEnabled = isEnabled;
    }

    /**
     * Takes the bitmap of the newer screen nail into this one and returns this one, so whoever
     * holds this screen nail sees the bitmap. A placeholder that gets its first bitmap fades it
     * in. A null newer screen nail changes nothing; one of another kind replaces this one, which
     * is recycled.
     */
    public ScreenNail combine(ScreenNail other) {
        if (other == null) {
            return this;
        }
        if (!(other instanceof TiledScreenNail)) {
            recycle();
            return other;
        }
        TiledScreenNail newer = (TiledScreenNail) other;
        if (newer == this) {
            return this;
        }
        if (newer.mBitmap != null) {
            boolean wasPlaceholder = mBitmap == null;
            if (mBitmap != null && mBitmap != newer.mBitmap) {
                mBitmap.recycle();
            }
            mBitmap = newer.mBitmap;
            mWidth = newer.mWidth;
            mHeight = newer.mHeight;
            newer.mBitmap = null;
            mIsBitmapFromCache = newer.mIsBitmapFromCache;
            mIsFileSaveComplete = newer.mIsFileSaveComplete;
            if (wasPlaceholder) {
                mAnimationStartTime = ANIMATION_NOT_STARTED;
            }
        } else {
            updatePlaceholderSize(newer.mWidth, newer.mHeight);
        }
        newer.recycle();
        return this;
    }

    public boolean isBitmapFromCache() {
        return mIsBitmapFromCache;
    }

    public boolean isFileSaveComplete() {
        return mIsFileSaveComplete;
    }

    /**
     * True while the bitmap fades in over the placeholder.
     */
    public boolean isAnimating() {
        if (mAnimationStartTime == ANIMATION_DONE) {
            return false;
        }
        if (mAnimationStartTime == ANIMATION_NOT_STARTED) {
            return true;
        }
        if (SystemClock.uptimeMillis() - mAnimationStartTime >= DURATION_FADE_IN) {
            mAnimationStartTime = ANIMATION_DONE;
            return false;
        }
        return true;
    }

    /**
     * True while the placeholder shows: before the bitmap arrives, and while it fades in.
     */
    public boolean isShowingPlaceholder() {
        return mBitmap == null || isAnimating();
    }

    /**
     * True when the placeholder draws the loading tip, that is it has no bitmap yet and the tip is
     * enabled.
     */
    public boolean isDrawLoading() {
        return mBitmap == null && mIsLoadingTipEnabled;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height) {
        if (canvas == null) {
            GalleryLog.error(TAG, "error canvas is null");
            return;
        }
        mDstRect.set(x, y, x + width, y + height);
        draw(canvas, null, mDstRect);
    }

    @Override
    public void draw(Canvas canvas, Rect source, RectF dest) {
        if (canvas == null || dest == null) {
            GalleryLog.error(TAG, "error canvas is null or dest is null");
            return;
        }
        if (mBitmap == null || mBitmap.isRecycled()) {
            drawPlaceholder(canvas, dest, 255);
            return;
        }
        int alpha = 255;
        if (isAnimating()) {
            if (mAnimationStartTime == ANIMATION_NOT_STARTED) {
                mAnimationStartTime = SystemClock.uptimeMillis();
            }
            float progress = (SystemClock.uptimeMillis() - mAnimationStartTime) / (float) DURATION_FADE_IN;
            alpha = (int) (255 * Math.max(0f, Math.min(progress, 1f)));
            drawPlaceholder(canvas, dest, 255 - alpha);
        }
        mPaint.setAlpha(alpha);
        canvas.drawBitmap(mBitmap, source, dest, mPaint);
        mPaint.setAlpha(255);
    }

    private void drawPlaceholder(Canvas canvas, RectF dest, int alpha) {
        mPaint.setColor(PLACEHOLDER_COLOR);
        mPaint.setAlpha(alpha);
        canvas.drawRect(dest, mPaint);
        if (mIsLoadingTipEnabled && !sLoadingTip.isEmpty()) {
            mPaint.setColor(LOADING_TIP_COLOR);
            mPaint.setAlpha(alpha);
            mPaint.setTextSize(LOADING_TIP_TEXT_SIZE);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(sLoadingTip, dest.centerX(), dest.centerY(), mPaint);
        }
        mPaint.setAlpha(255);
    }
}
