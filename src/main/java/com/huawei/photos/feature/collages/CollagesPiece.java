/*
 * Draws one photo inside one collage area and applies the moves, zooms, flips, rotations and swap
 * animations done to it. The bitmap's placement is held in mMatrix. Gestures rebuild it from the
 * snapshot in mPreviousMatrix, so record has to be called when a gesture starts, and translate,
 * zoom and zoomAndTranslate take totals measured from that snapshot. While the piece is dragged
 * for swapping, mSwapRect replaces the area path as the clip. All animations reuse one
 * ValueAnimator, and each clears the earlier listeners before adding its own.
 */
package com.huawei.photos.feature.collages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.android.gallery3d.util.GalleryLog;

/**
 * Piece clipped from a picture for a collage.
 */
public class CollagesPiece {
    private static final String TAG = "CollagesPiece";

    /**
     * Rectangle used as the clip while swapping; swapScale and filling animate it, and
     * translateSwapRect moves it.
     */
    private Rect mSwapRect;

    /**
     * Maps bitmap pixels to canvas coordinates; it is kept by reference from the constructor or
     * setMatrix, not copied.
     */
    private Matrix mMatrix;

    /**
     * Swap rectangle at the start of a drag; translateSwapRect adds its offsets to this.
     */
    private Rect mSwapRectMoveBegin;

    /**
     * Snapshot taken by record; translate and zoom restart from it.
     */
    private Matrix mPreviousMatrix;

    private Drawable mDrawable;

    private Area mArea;

    private Rect mDrawableBounds;

    private Path mSwapAreaPath = new Path();

    /**
     * Drawing alpha from 0 to 255; swapScale lowers it to 180 and filling raises it back to 255.
     */
    private int mAlpha = 255;

    private static final Xfermode SRC_IN = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private ValueAnimator mAnimator;

    CollagesPiece(Drawable drawable, Area area, Matrix matrix) {
        mDrawable = drawable;
        mArea = area;
        mSwapRect = new Rect(area.getAreaRect());
        mSwapRectMoveBegin = new Rect(mSwapRect);
        mPreviousMatrix = new Matrix();
        // Bounds start at the drawable's intrinsic size and are mapped through mMatrix to find
        // where the image lies; setDrawable recomputes them.
        mDrawableBounds = new Rect(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mMatrix = matrix;
    }

    void draw(Canvas canvas) {
        draw(canvas, false);
    }

    void draw(Canvas canvas, boolean swapping) {
        if (!(mDrawable instanceof BitmapDrawable)) {
            return;
        }
        // The drawable's own paint is reused, so the color, alpha and xfermode set here stay on
        // it; the xfermode is reset to null after drawing.
        Paint paint = ((BitmapDrawable) mDrawable).getPaint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(mAlpha);
        Path path;
        if (swapping) {
            mSwapAreaPath.reset();
            mSwapAreaPath.addRect(new RectF(mSwapRect), Path.Direction.CCW);
            path = mSwapAreaPath;
        } else {
            path = mArea.getAreaPath();
        }

        // The path is drawn into an offscreen layer, then the bitmap drawn with SRC_IN keeps only
        // the pixels inside the path. Restoring the layer composites the clipped result onto the
        // canvas.
        int count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(SRC_IN);
        canvas.drawBitmap(((BitmapDrawable) mDrawable).getBitmap(), mMatrix, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    Area getArea() {
        return mArea;
    }

    void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        mDrawableBounds = new Rect(0, 0, getWidth(), getHeight());
    }

    Drawable getDrawable() {
        return mDrawable;
    }

    int getWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    int getHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    boolean contains(int x, int y) {
        return mArea.contains(x, y);
    }

    private RectF getCurrentDrawableBounds() {
        RectF rectF = new RectF();
        mMatrix.mapRect(rectF, new RectF(mDrawableBounds));
        return rectF;
    }

    private PointF getCurrentDrawableCenter() {
        RectF rectF = getCurrentDrawableBounds();
        return new PointF(rectF.centerX(), rectF.centerY());
    }

    private float getMatrixScale() {
        return MatrixUtils.getMatrixScale(mMatrix);
    }

    int getMatrixAngle() {
        return MatrixUtils.getMatrixAngle(mMatrix);
    }

    /**
     * True when the mapped image bounds reach past the area's left, top, right and bottom edges,
     * so no gap shows.
     */
    private boolean isFilledArea() {
        RectF rectF = getCurrentDrawableBounds();
        return !((rectF.left > mArea.left())
                || (rectF.top > mArea.top())
                || (rectF.right < mArea.right())
                || (rectF.bottom < mArea.bottom()));
    }

    /**
     * True when the current scale is at least the minimum scale that MatrixUtils gives for this
     * piece.
     */
    boolean canFilledArea() {
        float scale = MatrixUtils.getMatrixScale(mMatrix);
        return scale >= MatrixUtils.getMinMatrixScale(CollagesPiece.this);
    }

    void record() {
        mPreviousMatrix.set(mMatrix);
    }

    /**
     * Offsets are totals since the last record, not increments: calling translate(5, 0) twice
     * leaves the image 5 pixels from the snapshot.
     */
    void translate(float dx, float dy) {
        mMatrix.set(mPreviousMatrix);
        postTranslate(dx, dy);
    }

    /**
     * Like translate, the offset is measured from mSwapRectMoveBegin, not from the current
     * rectangle.
     */
    void translateSwapRect(int dx, int dy) {
        mSwapRect.set(mSwapRectMoveBegin.left + dx, mSwapRectMoveBegin.top + dy,
                mSwapRectMoveBegin.right + dx, mSwapRectMoveBegin.bottom + dy);
    }

    private void zoom(float scaleX, float scaleY, PointF pointF) {
        mMatrix.set(mPreviousMatrix);
        postScale(scaleX, scaleY, pointF);
    }

    void zoomAndTranslate(float scaleX, float scaleY, PointF point, float dx, float dy) {
        mMatrix.set(mPreviousMatrix);
        postTranslate(dx, dy);
        postScale(scaleX, scaleY, point);
    }

    private void postTranslate(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Caps the factor so that the current scale times it does not exceed the maximum. For example,
     * a current scale of 2, a maximum of 3 and an sx of 2 give an sx of 1.5. The same factor is
     * used on both axes, so sy has no effect.
     */
    private void postScale(float sx, float sy, PointF pointF) {
        float currentScale = MatrixUtils.getMatrixScale(mMatrix);
        float maxScale = MatrixUtils.getMaxMatrixScale(CollagesPiece.this);
        if (currentScale * sx > maxScale) {
            sx = maxScale / currentScale;
        }
        mMatrix.postScale(sx, sx, pointF.x, pointF.y);
    }

    void postFlipHorizontally() {
        // Mirrors the image across the vertical line through the area center.
        mMatrix.postScale(-1, 1, mArea.centerX(), mArea.centerY());
    }

    /**
     * Rotates about the area center. If the rotated image's scale falls below the minimum, it is
     * enlarged about its own center and then shifted at once, without animation, to cover the
     * area.
     */
    void postRotate(float degrees) {
        mMatrix.postRotate(degrees, mArea.centerX(), mArea.centerY());
        GalleryLog.d(TAG, "after rotate, the rotation is: " + getMatrixAngle());

        // 旋转后的图片内，如果有空余比，会填补图片至铺满区域。
        float minMatrixScale = MatrixUtils.getMinMatrixScale(CollagesPiece.this);
        float matrixScale = getMatrixScale();
        if (matrixScale < minMatrixScale) {
            PointF pivotPoint = getCurrentDrawableCenter();
            postScale(minMatrixScale / getMatrixScale(),
                minMatrixScale / getMatrixScale(),
                    pivotPoint);
        }
        moveToFillArea(null);
    }

    /**
     * Animates a shift of (dx, dy) over 100 ms. Each frame calls translate, which restarts from
     * mPreviousMatrix, so the caller has to record first.
     */
    private void animateTranslate(final View view, final float dx, final float dy) {
        mAnimator.removeAllListeners();
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentDx = dx * (float) valueAnimator.getAnimatedValue();
                float currentDy = dy * (float) valueAnimator.getAnimatedValue();
                translate(currentDx, currentDy);
                view.invalidate();
            }
        });
        mAnimator.setDuration(100L);
        mAnimator.start();
    }

    /**
     * Returns the shift that closes any gap between the image bounds and the area. Right and
     * bottom are checked after left and top, so when both sides of an axis show a gap, the right
     * or bottom shift wins. Example: an image left of 10 with an area left of 0 gives x = -10.
     */
    private PointF moveOffset(RectF rectF) {
        PointF pointF = new PointF(0, 0);
        if (rectF.left > mArea.left()) {
            pointF.x = mArea.left() - rectF.left;
        }
        if (rectF.top > mArea.top()) {
            pointF.y = mArea.top() - rectF.top;
        }
        if (rectF.right < mArea.right()) {
            pointF.x = mArea.right() - rectF.right;
        }
        if (rectF.bottom < mArea.bottom()) {
            pointF.y = mArea.bottom() - rectF.bottom;
        }
        return pointF;
    }

    void moveToFillArea(View view) {
        if (isFilledArea()) {
            // no response when filledArea already.
            return;
        }
        // The snapshot makes the animated translate start from the current matrix.
        record();
        RectF rectF = getCurrentDrawableBounds();
        PointF pointF = moveOffset(rectF);
        float dx = pointF.x;
        float dy = pointF.y;
        // Without a view, the shift is applied at once, as postRotate requests.
        if (view == null) {
            postTranslate(dx, dy);
        } else {
            animateTranslate(view, dx, dy);
        }
    }

    /**
     * Animates the clip rectangle from start to this piece's area rectangle, refitting the matrix
     * to it on each frame, while alpha rises from 255 or 180 to 255; from 180, halfway gives 217.
     * At the end the rectangle snaps to the exact area, and the matrix is refitted and recorded.
     */
    void filling(final View view, final Rect start, boolean showAlpha) {
        int startAlpha = showAlpha ? 255 : 180;
        final Rect end = mArea.getAreaRect();
        mAnimator.removeAllListeners();
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percent = (float) valueAnimator.getAnimatedValue();
                mAlpha = (int) (startAlpha + (255 - startAlpha) * percent);
                mSwapRect = CollagesUtils.translateRect(start, end, percent);
                MatrixUtils.updateMatrix(mMatrix, mSwapRect, mDrawable);
                view.invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSwapRect.set(mArea.getAreaRect());
                MatrixUtils.updateMatrix(mMatrix, mSwapRect, mDrawable);
                record();
                view.invalidate();
            }
        });
        mAnimator.setDuration(100L);
        mAnimator.start();
    }

    /**
     * Animates the image up to the minimum covering scale about its center, while shifting it by a
     * precomputed offset, over 100 ms; nothing happens if the area is already covered.
     */
    void fillArea(final View view) {
        if (isFilledArea()) {
            // no response when filledArea already.
            return;
        }
        record();
        final float startScale = getMatrixScale();
        final float endScale = MatrixUtils.getMinMatrixScale(CollagesPiece.this);
        final PointF centerPointF = getCurrentDrawableCenter();

        // The offset is computed on a copy scaled to the end scale, so the animation knows the
        // shift still needed once the image has its final size.
        Matrix tempMatrix = new Matrix(mMatrix);
        tempMatrix.postScale(endScale / startScale, endScale / startScale, centerPointF.x, centerPointF.y);
        RectF tempRect = new RectF(mDrawableBounds);
        tempMatrix.mapRect(tempRect);
        PointF pointF = moveOffset(tempRect);

        final float offsetX = pointF.x;
        final float offsetY = pointF.y;
        mAnimator.removeAllListeners();
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percent = (float) valueAnimator.getAnimatedValue();
                // Because zoom restarts from the recorded matrix on each frame, the factor is
                // taken against the start scale: going from 1.0 to 1.5, half progress gives a
                // scale of 1.25 and a ratio of 1.25.
                float scale = startScale + (endScale - startScale) * percent;
                // 从startScale到endScale的变化ratio值，控制matrix缩放值。
                float ratio = scale / startScale;
                float offX = offsetX * percent;
                float offY = offsetY * percent;
                zoom(ratio, ratio, centerPointF);
                postTranslate(offX, offY);
                view.invalidate();
            }
        });
        mAnimator.setDuration(100L);
        mAnimator.start();
    }

    /**
     * Starts a swap drag: the clip rectangle grows from the area rectangle to one scaled by 1.2,
     * while alpha fades from 255 to 180, which is 217 at half progress. When the animation ends,
     * the matrix and the swap rectangle are recorded, so later translateSwapRect offsets start
     * from the enlarged rectangle.
     */
    void swapScale(final View view) {
        final Rect start = mArea.getAreaRect();
        mSwapRect.set(start);
        mAlpha = 255;
        mAnimator.removeAllListeners();
        mAnimator.removeAllUpdateListeners();
        final Rect end = CollagesUtils.scaleRect(start, 1.2f);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percent = (float) valueAnimator.getAnimatedValue();
                mAlpha = (int) (255 + (180 - 255) * percent);
                mSwapRect = CollagesUtils.translateRect(start, end, percent);
                MatrixUtils.updateMatrix(mMatrix, mSwapRect, mDrawable);
                view.invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                GalleryLog.d(TAG, "animation scale end, record matrix and swapMatrix.");
                record();
                mSwapRectMoveBegin.set(mSwapRect);
            }
        });
        mAnimator.setDuration(100L);
        mAnimator.start();
    }

    /**
     * Moves the piece to a new area and refits the matrix to it. The snapshot is reset to
     * identity, so record has to run before the next translate or zoom.
     */
    void setArea(Area area) {
        mArea = area;
        mSwapRect.set(area.getAreaRect());
        MatrixUtils.updateMatrix(mMatrix, mArea.getAreaRect(), mDrawable);
        mPreviousMatrix.reset();
    }

    /**
     * Scales about the image center and saves the result as the snapshot, so later gestures start
     * from the scaled state.
     */
    void updateAreaScale(float ratio) {
        PointF pointF = getCurrentDrawableCenter();
        mMatrix.postScale(ratio, ratio, pointF.x, pointF.y);
        mPreviousMatrix.set(mMatrix);
    }

    boolean isAnimateRunning() {
        return mAnimator.isRunning();
    }

    /**
     * Returns the live matrix; changing it moves the image.
     */
    Matrix getMatrix() {
        return mMatrix;
    }

    void setMatrix(Matrix matrix) {
        mMatrix = matrix;
    }

    /**
     * Returns the live swap rectangle, which the animations either replace or update in place.
     */
    public Rect getswapRect() {
        return mSwapRect;
    }
}
