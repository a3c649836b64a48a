package com.huawei.photos.feature.collages;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * Store max/min zoom scale and other utils for matrix.
 */
class MatrixUtils {
    private static final String TAG = LogTags.getAppTag(MatrixUtils.class.getSimpleName());

    /**
     * Shared scratch array that every call overwrites, so these helpers must not run concurrently.
     */
    private static final float[] MATRIX_VALUES = new float[9];

    /**
     * get current scale of the X aspect.
     *
     * @param matrix target matrix
     * @return current scale
     */
    static float getMatrixScale(Matrix matrix) {
        // The length of the column (scaleX, skewY) is unaffected by rotation. For example, scale 2
        // rotated 90° gives scaleX 0 and skewY 2, so the result is 2.
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math
            .pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    /**
     * get the angle of rotation.
     *
     * @param matrix target matrix
     * @return the angle of rotation
     */
    static int getMatrixAngle(Matrix matrix) {
        // For setRotate(90), skewX is -1 and scaleX is 0. atan2 gives -90°, which is negated to
        // 90. The fraction is truncated.
        double angle = Math
            .atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X));
        angle = -(angle * (180 / Math.PI));
        return (int) angle;
    }

    private static float getMatrixValue(Matrix matrix, int location) {
        matrix.getValues(MATRIX_VALUES);
        return MATRIX_VALUES[location];
    }

    /**
     * return max scale
     *
     * @param piece target piece
     * @return max matrix scale of this piece
     */
    static float getMaxMatrixScale(CollagesPiece piece) {
        // Never below 2, and never below the piece's minimum scale.
        float currentMinScale = getMinMatrixScale(piece);
        if (currentMinScale > 2f) {
            return currentMinScale;
        }
        return 2f;
    }

    /**
     * return min scale
     *
     * @param piece target piece
     * @return min matrix scale of this piece
     */
    static float getMinMatrixScale(CollagesPiece piece) {
        if (piece == null) {
            GalleryLog.d(TAG, "piece is null");
            // -1 signals a null piece.
            return -1f;
        }
        // Get the current rotation angle.
        int angle = piece.getMatrixAngle();
        int pictureHeight;
        int pictureWidth;
        if (isNeedChangedAngle(angle)) {
            pictureHeight = piece.getHeight();
            pictureWidth = piece.getWidth();
        } else {
            pictureHeight = piece.getWidth();
            pictureWidth = piece.getHeight();
        }
        // After the swap, each scale divides an area side by the image side that lies along it
        // after rotation. Taking the larger of the two makes the image cover the whole area.
        float heightScale = piece.getArea().height() / (float) pictureWidth;
        float widthScale = piece.getArea().width() / (float) pictureHeight;
        return widthScale > heightScale ? widthScale : heightScale;
    }

    private static boolean isNeedChangedAngle(int angle) {
        // True for odd multiples of 90: 90 and -90 give true, 180 gives false. Integer division
        // truncates, so 89 counts as 0.
        return (angle / 90 & 1) == 1;
    }

    /**
     * update matrix(center crop).
     *
     * @param matrix target matrix need to be updated
     * @param displayArea piece area
     * @param drawable target piece image
     */
    static void updateMatrix(
        Matrix matrix, Rect displayArea, Drawable drawable) {
        // center crop
        centerCropMatrix(matrix, displayArea, drawable);
    }

    private static void centerCropMatrix(
        Matrix matrix, Rect displayBound, Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable with zero width or height leaves the matrix unchanged.
        if (width * height == 0) {
            GalleryLog.d(TAG, "drawable size is invalid.");
            return;
        }
        // Get the current rotation angle.
        int rotation = getMatrixAngle(matrix);
        GalleryLog.d(TAG,"current rotation is: " + rotation);
        if (isNeedChangedAngle(rotation)) {
            // When the angle is an odd multiple of 90, the width and height of the image need to be adjusted
            int temp = width;
            width = height;
            height = temp;
        }
        int displayHeight = displayBound.height();
        int displayWidth = displayBound.width();
        float currentScale;
        // Remove the image displacement to avoid superposition.
        PointF pt = getCurrentDrawableCenter(matrix, drawable);
        // Moves the image centre onto the area centre first, so the scale about that centre keeps
        // it centred.
        matrix.postTranslate(displayBound.exactCenterX() - pt.x, displayBound.exactCenterY() - pt.y);
        // Cross-multiplied aspect check picks the side that must fill. For example, area 400x300
        // and image 800x400: 240000 > 160000, so scale 300/400 = 0.75, which gives 600x300 and
        // covers the area.
        if (displayHeight * width > displayWidth * height) {
            currentScale = displayHeight / (float) height;
        } else {
            currentScale = displayWidth / (float) width;
        }
        // Divided by the present scale because postScale multiplies onto it.
        currentScale = currentScale / getMatrixScale(matrix);
        GalleryLog.d(TAG, "centerCropMatrix, scale is:" + currentScale);
        matrix.postScale(currentScale, currentScale, displayBound.centerX(), displayBound.centerY());
    }

    private static PointF getCurrentDrawableCenter(Matrix m, Drawable drawable) {
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF();
        m.mapRect(dst, src);
        return new PointF(dst.centerX(), dst.centerY());
    }
}
