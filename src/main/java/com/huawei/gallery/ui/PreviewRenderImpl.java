/*
 * Renders a preview bitmap onto a canvas with rotation, fit-or-fill scaling and clipping, and
 * reports where the scaled image lands in a view. setRenderBitmap must come first: it stores the
 * bitmap, rotation and media type, picks NORMAL or CROP mode from the aspect ratio, and allocates
 * the matrices that draw reuses. Each draw builds a matrix from the canvas size, or from mRect
 * while animating. It clips to mRect and the top and bottom limits, then may overlay a loading
 * label. drawDone notifies the listener and frees mBitmap, while mTransitionBitmap stays until
 * recycleTransitionBitmap or the next setRenderBitmap.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.math.BigDecimal;

public class PreviewRenderImpl implements IPreviewRender {
    /**
     * draw compares mRect against this all-zero rect, and on a match it skips the rect clip; mRect
     * starts out as an all-zero Rect, so that clip is off until setRect supplies a real rect.
     */
    private static final RectF NULL_RECTF = new RectF(0, 0, 0, 0);
    /**
     * Delay in milliseconds before postDelayRecycle frees mBitmap, and the message code the
     * handler matches on.
     */
    private static final long MSG_DELAY = 200;
    private static final int MSG_POST_DELAY_RECYCLE = 531;
    /**
     * Portrait CROP mode is chosen only when the long/short ratio lies strictly between
     * NORMAL_LONG and LONG.
     */
    private static final float LONG = 1.7778f;
    private static final float NORMAL_LONG = 1.4807f;
    private static final int ROTATION_VERTICAL = 90;
    private static final int ROTATION_HORIZONTAL = 180;
    private static final float HALF_OFF_F = 2f;
    private static final int HALF_OFF = 2;
    private static final String TAG = "PreviewRenderImpl";
    private static final int TEXT_SIZE = 18;
    private Matrix mCropMatrix;
    private Context mContext;
    /**
     * Screen-space clip limits applied in draw; a value of 0 leaves that edge unclipped.
     */
    private float mClipTop;
    private float mClipBottom;
    /**
     * mBitmap is the frame that is drawn and is freed after a finished draw; mTransitionBitmap is
     * made from it with Bitmap.createBitmap and is not touched by drawDone.
     */
    private Bitmap mBitmap = null;
    private Bitmap mTransitionBitmap;
    private Type mType = Type.NORMAL;
    /**
     * Degrees; isWidthHeightExchanged tests it only against multiples of 90 and 180.
     */
    private int mRotate = 0;
    private Paint mTextPaint = null;
    private String mLoadingHint = null;
    private boolean mIsBitmapFromCache = false;
    private boolean mShowLoadingText;
    /**
     * Read only by getBalSubDisplayMatrix, where media type 4 reduces the scale by a fixed factor.
     */
    private int mMediaType = 2;
    /**
     * Corner radius for the rounded clip in draw; 0 or less disables that clip.
     */
    private float mRadius = 0f;
    /**
     * When true, sizes and centers come from mRect instead of the whole canvas, and NORMAL mode
     * uses the larger (fill) scale rather than the smaller (fit) one.
     */
    private boolean mIsNeedAnimation = false;
    private Rect mRect;
    private Matrix mRotateMatrix;
    /**
     * Bound to the main looper, so the delayed recycle runs on the main thread, where view drawing
     * also happens.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_DELAY_RECYCLE:
                    recycleBitmap();
                    return false;
                default:
                    return false;
            }
        }
    });
    private DrawDoneListener mDrawDoneListener;

    private enum Type {
        NORMAL,
        CROP
    }

    /**
     * Keeps the application context rather than the given one, so this object does not hold an
     * Activity alive.
     */
    public PreviewRenderImpl(Context context) {
        mContext = context.getApplicationContext();
        mRect = new Rect();
    }

    public Rect getRect() {
        return mRect;
    }

    public void setClipTop(float top) {
        mClipTop = top;
    }

    public void setClipBottom(float bottom) {
        mClipBottom = bottom;
    }

    /**
     * Null input is logged and ignored, leaving the previous bitmap and settings in place.
     */
    public void setRenderBitmap(Bitmap bitmap, int rotate, int mediaType, boolean showLoadingText) {
        if (bitmap == null) {
            GalleryLog.error(TAG, "Invalid bitmap for render");
            return;
        }
        GalleryLog.debug(TAG, "the previewView bitmap is " + bitmap);
        initRenderConfig(bitmap, rotate, mediaType, showLoadingText);
    }

    /**
     * A recycled bitmap is ignored without a log. mBitmap and both matrices are set only here, so
     * draw's non-null check on mBitmap also ensures the matrices exist.
     */
    private void initRenderConfig(Bitmap bitmap, int rotate, int mediaType, boolean showLoadingText) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Frees the previous transition bitmap unless the same object is passed in again.
        if (mTransitionBitmap != bitmap) {
            recycleTransitionBitmap();
        }
        mTransitionBitmap = Bitmap.createBitmap(bitmap);
        mBitmap = bitmap;
        mRotate = rotate;
        mMediaType = mediaType;
        mShowLoadingText = showLoadingText;
        initType(bitmap.getWidth(), bitmap.getHeight());
        setupLoadingTextAttr();
        mRotateMatrix = new Matrix();
        mCropMatrix = new Matrix();
    }

    public void setDrawDoneListener(DrawDoneListener drawDoneListener) {
        this.mDrawDoneListener = drawDoneListener;
    }

    public interface DrawDoneListener {
        void onDrawDone();
    }

    /**
     * Example in portrait at 0°: a 1000x1600 bitmap gives 1.6, which is inside the range, so CROP;
     * 1000x2000 gives 2.0, so NORMAL. Full-display products and landscape always get NORMAL.
     */
    private void initType(int bitmapWidth, int bitmapHeight) {
        if (ProductShape.isFullDisplay()) {
            mType = Type.NORMAL;
            return;
        }
        // ratio of the displayed height to the displayed width
        float longSide;
        float shortSide;
        // With a 90° or 270° rotation, the bitmap's width becomes the displayed height.
        if (isWidthHeightExchanged()) {
            longSide = bitmapWidth;
            shortSide = bitmapHeight;
        } else {
            longSide = bitmapHeight;
            shortSide = bitmapWidth;
        }
        float longShort = longSide / shortSide;
        Configuration configuration = mContext.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (longShort < LONG && longShort > NORMAL_LONG) {
                mType = Type.CROP;
            } else {
                mType = Type.NORMAL;
            }
        } else {
            mType = Type.NORMAL;
        }
    }

    private TextPaint getTextPaint() {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(GalleryUtils.dpToPixel(TEXT_SIZE));
        return textPaint;
    }

    private void setupLoadingTextAttr() {
        mTextPaint = getTextPaint();
        mLoadingHint = mContext.getResources().getString(R.string.loading);
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Bitmap getTransitionBitmap() {
        return mTransitionBitmap;
    }

    @Override
    public boolean isBitmapFromCache() {
        return mIsBitmapFromCache;
    }

    /**
     * mBitmap is nulled only when this call recycles it; an already recycled bitmap stays
     * referenced, and draw and getScale check isRecycled for that case.
     */
    public void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void recycleTransitionBitmap() {
        if (mTransitionBitmap != null && !mTransitionBitmap.isRecycled()) {
            mTransitionBitmap.recycle();
            mTransitionBitmap = null;
        }
    }

    /**
     * Frees whatever mBitmap holds when the message fires, not necessarily the bitmap present at
     * call time.
     */
    public void postDelayRecycle() {
        mHandler.sendEmptyMessageDelayed(MSG_POST_DELAY_RECYCLE, MSG_DELAY);
    }

    public void setBitmapFromCache(boolean isBitmapFromCache) {
        mIsBitmapFromCache = isBitmapFromCache;
    }

    /**
     * Sub-display mode draws unclipped with its own matrix. Otherwise the canvas is clipped to a
     * rounded mRect when mRadius is positive, and then to mRect narrowed by the clip limits.
     * Successive clipPath calls intersect, so both clips apply.
     */
    @Override
    public void draw(Canvas canvas) {
        GalleryLog.debug(TAG, "preview begin drawing");
        if (canvas == null) {
            GalleryLog.warning(TAG, "canvas is null");
            return;
        }
        if (mBitmap == null || mBitmap.isRecycled()) {
            GalleryLog.warning(TAG, "bitmap is null");
            return;
        }
        if (ProductShape.isInBalSubDisplayMode()) {
            canvas.drawBitmap(mBitmap, getBalSubDisplayMatrix(canvas), null);
        } else {
            RectF targetRect = new RectF(mRect);
            Path path = new Path();
            if (mRadius > 0f) {
                path.addRoundRect(targetRect, mRadius, mRadius, Path.Direction.CW);
                canvas.clipPath(path);
            }
            // Reset so that the rect clip does not add the rounded path a second time.
            path.reset();
            if (!targetRect.equals(NULL_RECTF)) {
                // A limit narrows the rect only when it is nonzero and lies inside it. For
                // example, mRect from 0 to 2340 with limits 300 and 2100 clips to 300..2100.
                if (mClipTop != 0 && mClipTop > targetRect.top) {
                    targetRect.top = mClipTop;
                }
                if (mClipBottom != 0 && mClipBottom < targetRect.bottom) {
                    targetRect.bottom = mClipBottom;
                }
                path.addRect(targetRect, Path.Direction.CW);
                canvas.clipPath(path);
            }
            if (mType == Type.NORMAL) {
                canvas.drawBitmap(mBitmap, getRotateMatrix(canvas), null);
            } else {
                canvas.drawBitmap(mBitmap, getCropMatrix(canvas), null);
            }
        }
        // The label is centered horizontally on the whole canvas, not on mRect, with drawY as its
        // baseline, and it is drawn in every display mode.
        if (mShowLoadingText) {
            int drawX = canvas.getWidth() / 2;
            int drawY = canvas.getHeight() / 2;
            canvas.drawText(mLoadingHint, drawX, drawY, mTextPaint);
        }
    }

    /**
     * The listener runs before mBitmap is recycled, so mBitmap still exists during the callback.
     */
    @Override
    public void drawDone() {
        GalleryLog.debug(TAG, "preview draw done");
        if (mDrawDoneListener != null) {
            mDrawDoneListener.onDrawDone();
        }
        recycleBitmap();
    }

    /**
     * Moves the bitmap center to the origin, scales, rotates about that center, then moves it to
     * the target center. Example: a 1080x2340 canvas and a 3000x4000 bitmap at 0° give a fit scale
     * of min(0.36, 0.585) = 0.36, so the image is 1080x1440 centered at (540, 1170). While
     * animating, 0.585 is used.
     */
    private Matrix getRotateMatrix(Canvas canvas) {
        float canvasWidth = getCanvasWidthByAnimation(canvas);
        float canvasHeight = getCanvasHeightByAnimation(canvas);
        float scale = getScale(canvasWidth, canvasHeight, mIsNeedAnimation);
        GalleryLog.debug(TAG, "canvasWidth：" + canvasWidth
                + " canvasHeight = " + canvasHeight + " scale:" + scale + " mRotate:" + mRotate);
        mRotateMatrix.reset();
        mRotateMatrix.postTranslate(
                (float) -mBitmap.getWidth() / HALF_OFF, (float) -mBitmap.getHeight() / HALF_OFF);
        mRotateMatrix.postScale(scale, scale);
        mRotateMatrix.postRotate(mRotate);
        mRotateMatrix.postTranslate(getCanvasCenterX(canvas), getCanvasCenterY(canvas));
        return mRotateMatrix;
    }

    /**
     * While animating, target size and center come from mRect rather than the canvas.
     */
    private float getCanvasWidthByAnimation(Canvas canvas) {
        return mIsNeedAnimation ? (float) (mRect.right - mRect.left) : (float) canvas.getWidth();
    }

    private float getCanvasHeightByAnimation(Canvas canvas) {
        return mIsNeedAnimation ? (float) (mRect.bottom - mRect.top) : (float) canvas.getHeight();
    }

    /**
     * The center is the midpoint of left and right, e.g. left 100 and right 500 give 300; without
     * animation it is half the canvas width.
     */
    private float getCanvasCenterX(Canvas canvas) {
        return (mIsNeedAnimation ? (float) (mRect.right + mRect.left) : (float) canvas.getWidth()) / HALF_OFF_F;
    }

    private float getCanvasCenterY(Canvas canvas) {
        return (mIsNeedAnimation ? (float) (mRect.bottom + mRect.top) : (float) canvas.getHeight()) / HALF_OFF_F;
    }

    public void setIsNeedAnimation(boolean isNeedAnimation) {
        mIsNeedAnimation = isNeedAnimation;
    }

    /**
     * Maps the bitmap's shorter side to the canvas width, reduced by a fixed factor when
     * mMediaType is 4, and centers the result on the canvas; mRect, the clip limits and the
     * animation flag are ignored. Example: canvas width 400 and a 1000x800 bitmap give a scale of
     * 0.5.
     */
    private Matrix getBalSubDisplayMatrix(Canvas canvas) {
        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();

        float scale;
        if (mMediaType == 4) {
            scale = (canvasWidth * 0.75330395F)
                    / Math.min(bitmapWidth, bitmapHeight);
        } else {
            scale = canvasWidth / Math.min(bitmapWidth, bitmapHeight);
        }

        GalleryLog.debug(TAG, "canvasWidth：" + canvasWidth
                + " canvasHeight = " + canvasHeight + " scale:" + scale + " mRotate:" + mRotate);
        mRotateMatrix.reset();
        mRotateMatrix.postTranslate(
                (float) -mBitmap.getWidth() / HALF_OFF, (float) -mBitmap.getHeight() / HALF_OFF);
        mRotateMatrix.postScale(scale, scale);
        mRotateMatrix.postRotate(mRotate);
        mRotateMatrix.postTranslate((float) canvas.getWidth() / HALF_OFF, (float) canvas.getHeight() / HALF_OFF);
        return mRotateMatrix;
    }

    /**
     * Matches the displayed bitmap width to the target width, ignoring height. Example: width 1080
     * and a 1000x1600 bitmap at 0° give a scale of 1.08, so the displayed height is 1728.
     */
    private Matrix getCropMatrix(Canvas canvas) {
        float scale = getCanvasWidthByAnimation(canvas)
                / (isWidthHeightExchanged() ? mBitmap.getHeight() : mBitmap.getWidth());
        GalleryLog.debug(TAG, "canvasWidth = " + getCanvasWidthByAnimation(canvas)
                + " scale:" + scale + " mRotate:" + mRotate);
        mCropMatrix.reset();
        mCropMatrix.postTranslate(
                (float) -mBitmap.getWidth() / HALF_OFF, (float) -mBitmap.getHeight() / HALF_OFF);
        mCropMatrix.postScale(scale, scale);
        mCropMatrix.postRotate(mRotate);
        mCropMatrix.postTranslate(getCanvasCenterX(canvas), getCanvasCenterY(canvas));
        return mCropMatrix;
    }

    /**
     * Always the fit scale in NORMAL mode; getContentRect and PreviewView use this form.
     */
    public float getScale(float canvasWidth, float canvasHeight) {
        return getScale(canvasWidth, canvasHeight, false);
    }

    /**
     * Returns 0 without a usable bitmap. In NORMAL mode, isMax picks the larger ratio (fill),
     * otherwise the smaller one (fit), with width and height swapped for 90° and 270°. In CROP
     * mode it is always the width ratio, ignoring canvasHeight and isMax. Example: a 4000x3000
     * bitmap at 90° on a 1080x2340 canvas gives min(0.36, 0.585) = 0.36.
     */
    public float getScale(float canvasWidth, float canvasHeight, boolean isMax) {
        float scale = 0;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (mType == Type.NORMAL) {
                float scaleMin = 0;
                float scaleMax = 0;
                if (isWidthHeightExchanged()) {
                    scaleMin = Math.min(canvasWidth / mBitmap.getHeight(),
                            canvasHeight / mBitmap.getWidth());
                    scaleMax = Math.max(canvasWidth / mBitmap.getHeight(),
                            canvasHeight / mBitmap.getWidth());
                } else {
                    scaleMin = Math.min(canvasWidth / mBitmap.getWidth(),
                            canvasHeight / mBitmap.getHeight());
                    scaleMax = Math.max(canvasWidth / mBitmap.getWidth(),
                            canvasHeight / mBitmap.getHeight());
                }
                scale = isMax ? scaleMax : scaleMin;
            } else {
                scale = canvasWidth / ((isWidthHeightExchanged() ? mBitmap.getHeight() : mBitmap.getWidth()));
            }
        } else {
            GalleryLog.debug(TAG, "getScale, mBitmap is null or is recycled");
        }
        return scale;
    }

    /**
     * True for 90, 270 and -90; false for 0, 180 and 360, and for angles that are not multiples of
     * 90, such as 45.
     */
    public boolean isWidthHeightExchanged() {
        return ((mRotate % ROTATION_VERTICAL == 0)
                && (mRotate % ROTATION_HORIZONTAL != 0));
    }

    /**
     * Keeps the passed Rect object itself, so later changes to it by the caller affect draw and
     * getRect.
     */
    public void setRect(Rect rect) {
        mRect = rect;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    /**
     * Returns the fit-scaled bitmap bounds centered in a view, or an all-zero rect when there is
     * no usable bitmap. Halves are computed with 8 decimals and rounded with ROUND_CEILING.
     * Example: a 1080x2340 view and a 3000x4000 bitmap at 0° give a scale of about 0.36, halves
     * 540 and 720, and about (0, 450, 1080, 1890).
     */
    public RectF getContentRect(int viewWidth, int viewHeight) {
        float scaleLeft = 0;
        float scaleTop = 0;
        float scaleRight = 0;
        float scaleBottom = 0;
        RectF rectF = new RectF(scaleLeft, scaleTop, scaleRight, scaleBottom);
        if (mBitmap == null || mBitmap.isRecycled()) {
            GalleryLog.debug(TAG, "getScale, mBitmap is null or is recycled");
            return rectF;
        }
        BigDecimal bitmapWidth = new BigDecimal(mBitmap.getWidth());
        BigDecimal bitmapHeight = new BigDecimal(mBitmap.getHeight());
        BigDecimal scale = BigDecimal.valueOf(getScale(viewWidth, viewHeight));
        BigDecimal viewCenterX = BigDecimal.valueOf(viewWidth).divide(BigDecimal.valueOf(HALF_OFF),
                8, BigDecimal.ROUND_CEILING);
        BigDecimal viewCenterY = BigDecimal.valueOf(viewHeight).divide(BigDecimal.valueOf(HALF_OFF),
                8, BigDecimal.ROUND_CEILING);
        BigDecimal bitmapHeightHalf = bitmapHeight.multiply(scale)
                .divide(BigDecimal.valueOf(HALF_OFF), 8, BigDecimal.ROUND_CEILING);
        BigDecimal bitmapWidthHalf = bitmapWidth.multiply(scale)
                .divide(BigDecimal.valueOf(HALF_OFF), 8, BigDecimal.ROUND_CEILING);
        // For 90° and 270°, the scaled bitmap height spans the horizontal axis.
        if (isWidthHeightExchanged()) {
            scaleLeft = viewCenterX.subtract(bitmapHeightHalf).floatValue();
            scaleTop = viewCenterY.subtract(bitmapWidthHalf).floatValue();
            scaleRight = viewCenterX.add(bitmapHeightHalf).floatValue();
            scaleBottom = viewCenterY.add(bitmapWidthHalf).floatValue();
            rectF = new RectF(scaleLeft, scaleTop, scaleRight, scaleBottom);
        } else {
            scaleLeft = viewCenterX.subtract(bitmapWidthHalf).floatValue();
            scaleTop = viewCenterY.subtract(bitmapHeightHalf).floatValue();
            scaleRight = viewCenterX.add(bitmapWidthHalf).floatValue();
            scaleBottom = viewCenterY.add(bitmapHeightHalf).floatValue();
            rectF = new RectF(scaleLeft, scaleTop, scaleRight, scaleBottom);
        }
        return rectF;
    }
}
