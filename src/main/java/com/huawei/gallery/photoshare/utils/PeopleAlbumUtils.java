/*
 * Turns a face box, given as fractions of an image's width and height, into pixel rectangles on
 * that image. Callers fill a ScaleParam through its chained setters and pass it to getFaceBounder
 * for the plain box or to getFaceRect for an enlarged, near-square crop around the face.
 */
package com.huawei.gallery.photoshare.utils;

import android.graphics.Rect;

import com.huawei.gallery.util.commonutils.MathUtils;

public class PeopleAlbumUtils {
    private static final int DOUBLE_SIZE = 2;

    /**
     * Margin added on each side as a fraction of the face's longer side; a 200-pixel side gets
     * (int)(200 * 0.426) = 85.
     */
    private static final float ACCURACY = 0.426f;

    public static final String EVENT_ID = "PEOPLE_ALBUM";

    private PeopleAlbumUtils() {
    }

    /**
     * Get actual face rectangle based on the scale values and the actual source size.
     * The face area is enlarged on every side by an offset proportional to its longer side,
     * and the shorter side is padded so that the result is square, clipped to the source.
     *
     * @param scaleHelper a {@link ScaleParam} instance.
     * @return {@link Rect}
     */
    public static Rect getFaceRect(ScaleParam scaleHelper) {
        float scaleX = scaleHelper.getScaleX();
        float scaleY = scaleHelper.getScaleY();
        float scaleWidth = scaleHelper.getScaleWidth();
        float scaleHeight = scaleHelper.getScaleHeight();
        int sourceWidth = scaleHelper.getSrcWidth();
        int sourceHeight = scaleHelper.getSrcHeight();
        int left;
        int top;
        int right;
        int bottom;
        // Fractions times source size, rounded, give the pixel origin and size of the face; 0.1 of
        // 1000 is 100.
        int actualWidth = Math.round(scaleX * sourceWidth);
        int actualHeight = Math.round(scaleY * sourceHeight);
        int actualPortraitWidth = Math.round(scaleWidth * sourceWidth);
        int actualPortraitHeight = Math.round(scaleHeight * sourceHeight);

        // Trace for a 1000x800 source with box 0.1, 0.2, 0.2, 0.1: origin (100,160), size 200x80,
        // offset 85; right 385, bottom 160 + (170+200+80)/2 = 385, left 15, top 160 - 60 - 85 =
        // 15, giving a 370x370 square. Integer division floors an odd size difference.
        if (actualPortraitWidth > actualPortraitHeight) {
            int offset = (int) (actualPortraitWidth * ACCURACY);
            right = actualWidth + actualPortraitWidth + offset;
            bottom = actualHeight
                    + (offset * DOUBLE_SIZE + actualPortraitWidth + actualPortraitHeight)
                    / DOUBLE_SIZE;
            left = actualWidth - offset;
            top = actualHeight - (actualPortraitWidth - actualPortraitHeight) / DOUBLE_SIZE - offset;

        } else {
            // Equal sides also take this branch; the difference term is then 0 and the margin
            // comes from the height.
            int offset = (int) (actualPortraitHeight * ACCURACY);
            right = actualWidth + (offset * DOUBLE_SIZE
                        + actualPortraitWidth + actualPortraitHeight) / DOUBLE_SIZE;
            bottom = actualHeight + actualPortraitHeight + offset;
            left = actualWidth
                    - ((actualPortraitHeight - actualPortraitWidth) / DOUBLE_SIZE + offset);
            top = actualHeight - offset;
        }
        // Only the near edges are raised to 0 and the far edges stay put, so near a border the
        // rectangle shrinks and is no longer square.
        left = MathUtils.max(left, 0);
        top = MathUtils.max(top, 0);
        // A right or bottom edge at or past the source size is pinned to the last pixel index,
        // sourceWidth - 1 or sourceHeight - 1.
        int widthFinal = (sourceWidth <= right ? sourceWidth - 1 : right) - left;
        int heightFinal = (sourceHeight <= bottom ? sourceHeight - 1 : bottom) - top;

        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = left + widthFinal;
        rect.bottom = top + heightFinal;
        return rect;
    }

    /**
     * Get the rectangle of actual size of face.
     *
     * @param scaleHelper a {@link ScaleParam} instance.
     * @return {@link Rect}
     */
    public static Rect getFaceBounder(ScaleParam scaleHelper) {
        // No margin or clipping here: the box reaches past the source whenever the fractions do.
        float scaleX = scaleHelper.getScaleX();
        float scaleY = scaleHelper.getScaleY();
        int sourceWidth = scaleHelper.getSrcWidth();
        int sourceHeight = scaleHelper.getSrcHeight();
        int left;
        int top;
        int right;
        int bottom;
        left = Math.round(scaleX * sourceWidth);
        top = Math.round(scaleY * sourceHeight);
        right = left + Math.round(scaleHelper.getScaleWidth() * sourceWidth);
        bottom = top + Math.round(scaleHelper.getScaleHeight() * sourceHeight);

        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        return rect;
    }

    /**
     * Scale param class.
     */
    public static class ScaleParam {
        /**
         * Face box origin and size as fractions of the source dimensions; unset fields stay 0.
         */
        private float mScaleX;

        private float mScaleY;

        private float mScaleWidth;

        private float mScaleHeight;

        /**
         * Source size in pixels that the fractions are multiplied by.
         */
        private int mSrcWidth;

        private int mSrcHeight;

        public float getScaleX() {
            return mScaleX;
        }

        /**
         * Each setter returns this so calls can be chained; values are stored unchecked.
         */
        public ScaleParam setScaleX(float scaleX) {
            mScaleX = scaleX;
            return this;
        }

        public float getScaleY() {
            return mScaleY;
        }

        public ScaleParam setScaleY(float scaleY) {
            mScaleY = scaleY;
            return this;
        }

        public float getScaleWidth() {
            return mScaleWidth;
        }

        public ScaleParam setScaleWidth(float scaleWidth) {
            mScaleWidth = scaleWidth;
            return this;
        }

        public float getScaleHeight() {
            return mScaleHeight;
        }

        public ScaleParam setScaleHeight(float scaleHeight) {
            mScaleHeight = scaleHeight;
            return this;
        }

        public int getSrcWidth() {
            return mSrcWidth;
        }

        public ScaleParam setSrcWidth(int srcWidth) {
            mSrcWidth = srcWidth;
            return this;
        }

        public int getSrcHeight() {
            return mSrcHeight;
        }

        public ScaleParam setSrcHeight(int srcHeight) {
            mSrcHeight = srcHeight;
            return this;
        }
    }
}
