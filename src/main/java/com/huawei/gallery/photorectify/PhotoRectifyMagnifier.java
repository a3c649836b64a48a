/*
 * Draws a circular loupe over the window while the user drags a corner or edge of the rectify
 * frame, showing the bitmap enlarged around the touch point. setImageBounds must run first with
 * the on-screen image size and bitmap; until then draw returns early and isInside hides the lens.
 * onTouchEvent keeps the touch point in displayed-image coordinates, clamped to the image edges.
 * draw then maps that point into bitmap pixels, places the lens above the finger in window
 * coordinates, clips to a reusable circle path and paints the scaled bitmap with a frame drawable
 * around it.
 */
package com.huawei.gallery.photorectify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.photos.R;

public class PhotoRectifyMagnifier {
    private static final String TAG = LogTags.getAppTag("PhotoRectifyMagnifier");
    private static final Rect DEFAULT_RECT = new Rect(0, 0, 1, 1);

    private static final int PATH_INIT_X = 0;
    private static final int PATH_INIT_Y = 0;

    /**
     * Bit flags combined by getMarginStyle; a point beyond a corner sets two of them, for example
     * LEFT_MARGIN | TOP_MARGIN = 5.
     */
    private static final int LEFT_MARGIN = 0x00000001;
    private static final int TOP_MARGIN = 0x00000004;
    private static final int RIGHT_MARGIN = 0x00000008;
    private static final int BOTTOM_MARGIN = 0x00000010;
    private static final float EXPAND_SCALE = 1.5f;
    /**
     * A value of -1 marks that no touch point is held; actionUp writes it back when the finger
     * lifts.
     */
    private static final float MAGNIFIER_CENTER_DEFAULT_VALUE = -1.0f;
    private float mPointX = MAGNIFIER_CENTER_DEFAULT_VALUE;
    private float mPointY = MAGNIFIER_CENTER_DEFAULT_VALUE;

    private Rect mImageBounds;
    private boolean mIsVisible = false;

    private int mAboveLength;
    private int mMagnifierRadius;
    private int mMagnifierMargin;
    /**
     * The view paddings are the gaps between the centered image and the rectify view's edges. The
     * screen paddings are the rectify view's offset within the window.
     */
    private int mViewPaddingX = 0;
    private int mViewPaddingY = 0;
    private int mScreenPaddingX = 0;
    private int mScreenPaddingY = 0;

    private Drawable mFrame;
    private PhotoRectifyView mRectifyView;
    private FrameLayout mDecorView;

    private Matrix mMatrix = new Matrix();
    private Matrix mScreenToImageMatrix = new Matrix();
    private Matrix mCircleMatrix = new Matrix();
    /**
     * Holds the inverse of the last translation applied to mPath, so the next update can move the
     * circle back to the origin before moving it to the new center.
     */
    private Matrix mLastCircleMatrix = new Matrix();
    private MagnifierData mMagnifierData = new MagnifierData();
    private Rect mDesRect;
    private Rect mSrcRect = new Rect();
    private Bitmap mBitmap;
    private MagnifierView mMagnifierView;
    private Path mPath = null;
    private float mScale;

    public PhotoRectifyMagnifier(final Activity activity, final PhotoRectifyView rectifyView) {
        mRectifyView = rectifyView;
        mFrame = ResourceUtils.getDrawable(activity.getResources(), R.drawable.magnifier);
        mAboveLength = activity.getResources()
            .getDimensionPixelOffset(R.dimen.photo_rectify_magnifier_above_length);
        mMagnifierRadius = activity.getResources()
            .getDimensionPixelOffset(R.dimen.photo_rectify_magnifier_radius);
        mMagnifierMargin = activity.getResources()
            .getDimensionPixelOffset(R.dimen.photo_rectify_magnifier_margin);
        View view = activity.getWindow().getDecorView();
        if (view instanceof FrameLayout) {
            mDecorView = (FrameLayout) view;
        }
        addMagnifierView(activity);
        // Builds the circle once around (0, 0); later calls only translate this path.
        updateCirclePath(PATH_INIT_X, PATH_INIT_Y, mMagnifierRadius);
        // DEFAULT_RECT is kept as a marker meaning the bounds were never set, and isInside checks
        // for it.
        mImageBounds = new Rect(DEFAULT_RECT);
    }

    private void addMagnifierView(final Context context) {
        mMagnifierView = new MagnifierView(context, this);
        // Adding the view is posted so it runs on the rectify view's UI thread. MATCH_PARENT makes
        // the magnifier's canvas cover the whole decor view, so draw can work in window
        // coordinates.
        mRectifyView.post(() -> {
            mDecorView.addView(mMagnifierView);
            mMagnifierView.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        });
    }

    public void setImageBounds(final int width, final int height, final Rect sourceTarget,
        final Bitmap bitmap) {
        if (sourceTarget == null || bitmap == null) {
            GalleryLog.debug(TAG, "bitmap is null");
            return;
        }
        mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDesRect = sourceTarget;
        mBitmap = bitmap;
        // The ratio of displayed width to bitmap width; for example, 1000 / 2000 gives 0.5.
        mScale = width / (float) bitmap.getWidth();
        mImageBounds.set(0, 0, width, height);

        int[] vertical = new int[2];
        int viewWidth = mRectifyView.getWidth();
        int viewHeight = mRectifyView.getHeight();
        // Assumes the image is centered in the view. A 1080-wide view showing a 1000-wide image
        // gives a padding of (1080 - 1000) / 2 = 40.
        mViewPaddingX = viewWidth > width ? ((viewWidth - width) / 2) : 0;
        mViewPaddingY = viewHeight > height ? ((viewHeight - height) / 2) : 0;
        mRectifyView.getLocationInWindow(vertical);
        mScreenPaddingX = vertical[0];
        mScreenPaddingY = vertical[1];
    }

    private boolean isInside(final float x, final float y) {
        // Until setImageBounds succeeds, the lens stays hidden even though onTouchEvent has just
        // set it visible.
        if (DEFAULT_RECT.equals(mImageBounds)) {
            mIsVisible = false;
            return false;
        }
        return mImageBounds.contains((int) x, (int) y);
    }

    public void onTouchEvent(final MotionEvent event,
        final RectBounds.TouchPos pos) {
        // Called before any state change, so the redraw scheduled here sees the final visibility,
        // including when the lens is being hidden.
        mMagnifierView.invalidate();
        // Touches inside the frame, rather than on its corners or edges, do not show the lens.
        if (event == null || pos == RectBounds.TouchPos.RECT_POINT_INNER || pos == null) {
            mIsVisible = false;
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN
            || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Converts view coordinates into displayed-image coordinates by removing the centering
            // gap.
            float pointX = event.getX() - mViewPaddingX;
            float pointY = event.getY() - mViewPaddingY;
            mIsVisible = true;
            if (isInside(pointX, pointY)) {
                mPointX = pointX;
                mPointY = pointY;
                return;
            }
            processOutOfBounds(pointX, pointY);
            return;
        }
        // Any other action, such as UP or CANCEL, hides the lens and clears the stored point.
        actionUp();
    }

    private void processOutOfBounds(final float pointX, final float pointY) {
        // Clamps each axis on its own. A point at (-5, 30) on a 100 x 200 image sets only
        // LEFT_MARGIN, which gives (0, 30); a point at (120, 250) gives (100, 200).
        int marginStyle = getMarginStyle(pointX, pointY);
        if ((marginStyle & LEFT_MARGIN) != 0) {
            mPointX = 0;
            if ((marginStyle & TOP_MARGIN) != 0) {
                mPointY = 0;
            } else if ((marginStyle & BOTTOM_MARGIN) != 0) {
                mPointY = mImageBounds.height();
            } else {
                mPointY = pointY;
            }
        } else if ((marginStyle & RIGHT_MARGIN) != 0) {
            mPointX = mImageBounds.width();
            if ((marginStyle & TOP_MARGIN) != 0) {
                mPointY = 0;
            } else if ((marginStyle & BOTTOM_MARGIN) != 0) {
                mPointY = mImageBounds.height();
            } else {
                mPointY = pointY;
            }
        } else {
            mPointX = pointX;
            if ((marginStyle & TOP_MARGIN) != 0) {
                mPointY = 0;
            } else if ((marginStyle & BOTTOM_MARGIN) != 0) {
                mPointY = mImageBounds.height();
            } else {
                mPointY = pointY;
            }
        }
    }

    private void actionUp() {
        mIsVisible = false;
        mPointX = MAGNIFIER_CENTER_DEFAULT_VALUE;
        mPointY = MAGNIFIER_CENTER_DEFAULT_VALUE;
    }

    /**
     * The comparisons are inclusive, so a point exactly on an edge is treated as outside and is
     * snapped to that same edge.
     */
    private int getMarginStyle(final float x, final float y) {
        int marginStyle = 0;
        if (x <= 0) {
            marginStyle |= LEFT_MARGIN;
        }
        if (x >= mImageBounds.width()) {
            marginStyle |= RIGHT_MARGIN;
        }
        if (y <= 0) {
            marginStyle |= TOP_MARGIN;
        }
        if (y >= mImageBounds.height()) {
            marginStyle |= BOTTOM_MARGIN;
        }
        return marginStyle;
    }

    private void updateCirclePath(final int pointCenterX, final int pointCenterY, final int radius) {
        if (mPath == null) {
            mPath = new Path();

            mPath.moveTo(pointCenterX - radius, pointCenterY);
            // Traces the lower half from left to right, then the upper half back, one vertex per
            // integer x. This gives a polygon of about 4 * radius + 2 points that approximates the
            // circle.
            for (int x = pointCenterX - radius; x <= pointCenterX + radius; ++x) {
                float diff = Math.abs(pointCenterX - x);
                float y = (float) Math.sqrt(radius * radius - diff * diff);
                mPath.lineTo(x, pointCenterY + y);
            }
            for (int x = pointCenterX + radius; x >= pointCenterX - radius; --x) {
                float diff = Math.abs(pointCenterX - x);
                float y = (float) Math.sqrt(radius * radius - diff * diff);
                mPath.lineTo(x, pointCenterY - y);
            }
            mPath.lineTo(pointCenterX - radius, pointCenterY);
        } else {
            mCircleMatrix.reset();
            mCircleMatrix.setTranslate(pointCenterX, pointCenterY);

            // undo the previous translation, then move the circle to the new center
            mPath.transform(mLastCircleMatrix);
            mPath.transform(mCircleMatrix);

            // Stores the inverse of this move, so the next call first returns the path to the
            // origin; without it, successive translations would add up.
            mLastCircleMatrix.reset();
            mLastCircleMatrix.setTranslate(-pointCenterX, -pointCenterY);
        }
    }

    private Matrix getMatrix(final int viewCenterX, final int viewCenterY, final int tempX,
        final int tempY, final float scale) {
        // Maps the bitmap pixel (tempX, tempY) to the origin, scales it, and then places it at the
        // lens center, so the pixel under the finger appears in the middle of the circle.
        mMatrix.reset();
        mMatrix.postTranslate(-tempX, -tempY);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(viewCenterX, viewCenterY);
        return mMatrix;
    }

    public void destroy() {
        mDecorView.removeView(mMagnifierView);
    }

    public void draw(final Canvas canvas) {
        if (canvas == null || mBitmap == null) {
            GalleryLog.debug(TAG, "canvas or target is null");
            return;
        }

        if (!mIsVisible) {
            return;
        }

        // Maps the clamped point into bitmap pixels; the scale is bitmap size over displayed size,
        // so with a 2000-pixel bitmap shown 1000 wide, x = 50 becomes 100.
        float[] transformPoint = new float[]{mPointX, mPointY};
        updateScreenToImagePoints(transformPoint);

        // The lens center adds back both paddings and sits mAboveLength + radius above the finger.
        // For example, point (50, 100), view padding (10, 20), window offset (0, 80), above 30 and
        // radius 60 give a center of (60, 110).
        mMagnifierData.updateData(((int) mPointX) + mViewPaddingX + mScreenPaddingX,
            ((int) mPointY) - mAboveLength - mMagnifierRadius + mViewPaddingY + mScreenPaddingY,
            (int) transformPoint[0],
            (int) transformPoint[1], mScale * EXPAND_SCALE);

        updateCirclePath(mMagnifierData.mCenterX, mMagnifierData.mCenterY, mMagnifierRadius);
        int saveCount = canvas.save();
        canvas.clipPath(mPath);
        // Filling with black first means that any part of the circle beyond the bitmap's edges,
        // which can happen near corners, shows black instead of the window behind.
        canvas.drawColor(Color.BLACK);

        Matrix demo = getMatrix(mMagnifierData.mCenterX, mMagnifierData.mCenterY,
            mMagnifierData.mTempPointX, mMagnifierData.mTempPointY,
            mMagnifierData.mExpandScale);
        canvas.drawBitmap(mBitmap, demo, null);
        // The frame is drawn after the clip is restored, so its ring, mMagnifierMargin wider than
        // the lens, is not cut off by the circle.
        canvas.restoreToCount(saveCount);
        int frameRadius = mMagnifierRadius + mMagnifierMargin;
        mFrame.setBounds(mMagnifierData.mCenterX - frameRadius,
            mMagnifierData.mCenterY - frameRadius,
            mMagnifierData.mCenterX + frameRadius, mMagnifierData.mCenterY + frameRadius);
        mFrame.draw(canvas);
    }

    private void updateScreenToImagePoints(final float[] source) {
        if (mSrcRect == null || mDesRect == null) {
            GalleryLog.debug(TAG, "updateScreenToImage source target null.");
            return;
        }

        int sourceWidth = mSrcRect.width();
        int sourceHeight = mSrcRect.height();
        // mSrcRect always starts at (0, 0), so the translate that follows has no effect, and the
        // mapping reduces to a per-axis scale.
        float scaleX = sourceWidth / (float) mDesRect.width();
        float scaleY = sourceHeight / (float) mDesRect.height();
        mScreenToImageMatrix.reset();
        mScreenToImageMatrix.setScale(scaleX, scaleY);
        mScreenToImageMatrix.postTranslate(mSrcRect.left, mSrcRect.top);
        mScreenToImageMatrix.mapPoints(source);
    }

    /**
     * Holds the lens center in window pixels, the bitmap pixel to show at that center, and the
     * bitmap scale, all for the current frame; it is reused across draws rather than allocated
     * each time.
     */
    private static class MagnifierData {
        private int mCenterX;
        private int mCenterY;
        private int mTempPointX;
        private int mTempPointY;
        private float mExpandScale;

        private MagnifierData() {
        }

        private void updateData(final int viewCenterX, final int viewCenterY, final int tempX,
            final int tempY, final float expandScale) {
            mCenterX = viewCenterX;
            mCenterY = viewCenterY;
            mTempPointX = tempX;
            mTempPointY = tempY;
            mExpandScale = expandScale;
        }
    }
}
