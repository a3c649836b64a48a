/*
 * Builds the drag shadow shown while gallery items are dragged. The constructor copies the source
 * bitmap and picks a scale in resizeScale, then cropBitmap scales and rotates the bitmap into
 * mImage. The Android framework then calls onProvideShadowMetrics for the shadow size and touch
 * point, and onDrawShadow to paint it. Both callbacks do nothing when mImage is null. When more
 * than one item is selected, offset strips and outline lines are painted behind the image, and a
 * count badge goes at its top-right corner. recyleBitmap frees both bitmaps, and ShadowParameter
 * carries the constructor's inputs.
 */
package com.huawei.gallery.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;

import java.util.Optional;

public class DragShadowViewForGl extends View.DragShadowBuilder {
    private static final int ROTATION_0 = 0;

    private static final int ROTATION_90 = 90;

    private static final int ROTATION_270 = 270;

    private static final int ROTATION_360 = 360;

    private static final String TAG = LogTags.getAppTag("DragShadowViewForGl");

    private static final int RECT_ALPHA = 217;

    private static final int IMAGE_ALPHA = 217;

    private static final int CIRCLE_ALPHA = 0xFF;

    private static final int SECOND_BACKGROUND_COLOR = 0xFFDDDDDD;

    private static final int THIRD_BACKGROUND_COLOR = 0xFFDBDBDB;

    private static final int SHADOW_COLOR = 0xFFCDCDCD;

    /**
     * Badge radius in dp; it is converted to pixels once into mCircleR.
     */
    private static final float CIRCLE_R = 12;

    private static final int BITMAP_WIDTH = 300;

    private static final int BITMAP_HEIGHT = 300;

    private static final float SCALE_LARGE = 1.1f;

    private static final float SCALE_SMALL = 0.8f;

    private static final int CORNER_MARK_CHANGE_NUM = 9;

    private static final int MAX_SHOW_COUNT = 99;

    private static final int TEXT_SIZE = 14;

    private static final String MAX_SHOW_COUNT_STRING = "99+";

    private static final float SHADOW_X = 0f;

    private static final float SHADOW_Y = 0f;

    private static final float SHADOW_ALP = 1.0f;

    private static final float START_POS = 0;

    private static final float CIRCLE_INCREASE_FIRST = 1.5f;

    private static final float CIRCLE_INCREASE_SECOND = 2.0f;

    private static final float LANSPACE_COMPARE = 0.1f;

    private static final int IRREGULAR_ITEM_CHECK = 50;

    private static final float MULTI_THREE = 3;

    private static final float MULTI_FOUR = 4;

    /**
     * The scaled, rotated bitmap that is actually drawn; it stays null when the parameter or its
     * bitmap is null, and then both callbacks only log.
     */
    private Bitmap mImage;

    /**
     * Mutable ARGB_8888 copy whose width and height resizeScale compares against the view size; it
     * is never drawn.
     */
    private Bitmap mOriginBitmap;

    private int mBitmapRotation;

    private boolean isMultiSelectMode = false;

    private float mCircleR;

    private int mViewWidth;

    private int mViewHeight;

    private int mSelectCount = 0;

    /**
     * Stays at SCALE_LARGE when resizeScale returns early in cast mode.
     */
    private float mScale = SCALE_LARGE;

    private boolean mIsBigImage = false;

    /**
     * Order matters here: sizes, count and mOriginBitmap must be set before resizeScale reads
     * them, and mScale and mBitmapRotation must be set before cropBitmap uses them.
     */
    public DragShadowViewForGl(ShadowParameter shadowParameter) {
        super();
        if (shadowParameter == null) {
            GalleryLog.error(TAG, " construct DragShadowViewForGl failed for null context");
            return;
        }
        mViewWidth = shadowParameter.getWidth();
        mViewHeight = shadowParameter.getHeight();
        mSelectCount = shadowParameter.getCount();
        mIsBigImage = shadowParameter.isBigImage();
        mOriginBitmap = shadowParameter.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        // A count of 2 or more turns on the strips, outline lines, badge and enlarged metrics.
        isMultiSelectMode = mSelectCount > 1;
        resizeScale();
        // Besides the badge radius, this pixel value is the unit for every strip, line and metric
        // offset below.
        mCircleR = GalleryUtils.dpToPixel(CIRCLE_R);
        mBitmapRotation = shadowParameter.getRotation();
        mImage = cropBitmap(shadowParameter.getBitmap()).orElse(null);

    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (mImage == null) {
            GalleryLog.error(TAG, "onDrawShadow() mImage is null");
            return;
        }
        if (canvas == null) {
            GalleryLog.error(TAG, " onDrawShadow failed for null canvas");
            return;
        }
        Paint p = new Paint();
        // Example with a 200x200 image and r = 30: the first-colour strips cover x 200..215, y
        // 60..245 and x 30..200, y 230..245. The second-colour strips cover x 215..230, y 90..260
        // and x 60..215, y 245..260.
        if (isMultiSelectMode) {
            int width = mImage.getWidth();
            int height = mImage.getHeight();
            float rect1_right = width + mCircleR / 2;
            float rect1_top = mCircleR * 2;
            float rect1_bottom = height + mCircleR + mCircleR / 2;
            p.setColor(SECOND_BACKGROUND_COLOR);
            canvas.drawRect(width, rect1_top, rect1_right, rect1_bottom, p);
            float rect2_left = mCircleR;
            float rect2_top = height + mCircleR;
            float rect2_bottom = rect1_bottom;
            canvas.drawRect(rect2_left, rect2_top, width, rect2_bottom, p);
            p.setColor(THIRD_BACKGROUND_COLOR);
            float rect3_bottom = rect1_bottom + mCircleR / 2;
            canvas.drawRect(rect1_right, rect1_top + mCircleR, rect1_right + mCircleR / 2, rect3_bottom,
                    p);
            float rect3_left = mCircleR + mCircleR;
            float rect3_top = height + mCircleR + mCircleR / 2;
            canvas.drawRect(rect3_left, rect3_top, rect1_right, rect3_bottom, p);
            drawShadow(canvas);
        }
        Paint mBitmapPaint = new Paint();
        mBitmapPaint.setAlpha(IMAGE_ALPHA);
        // The image is drawn after the strips so it covers them, and shifted down by r so the
        // badge centred at y = r starts at the canvas top.
        canvas.drawBitmap(mImage, START_POS, mCircleR, mBitmapPaint);
        // The badge is drawn last so it sits on top; it reuses p, whose colour and alpha are reset
        // inside.
        drawCornerMark(canvas, p);
    }

    /**
     * Up to 9 selected items gives a circle centred on the image's right edge. From 10 to 99 it
     * gives a rounded rectangle 3r wide ending at width + r, and above 99 one 4r wide showing
     * "99+".
     */
    private void drawCornerMark(Canvas canvas, Paint p) {
        if (!isMultiSelectMode) {
            return;
        }
        p.setColor(GalleryUtils.getColor(R.color.black_background_text_selected_color_normal));
        p.setAlpha(CIRCLE_ALPHA);
        float rectRight = mImage.getWidth() + mCircleR;
        float rectLeft = START_POS;
        // 选中的图片数量超过9个，进行矩形绘制
        if (mSelectCount > CORNER_MARK_CHANGE_NUM) {
            // 数量超过99个时，矩形宽度为4个半径，否则为3个半径
            float circleNumber = mSelectCount > MAX_SHOW_COUNT ? MULTI_FOUR : MULTI_THREE;
            // Example with r = 30, width 200 and a count of 50: rectRight is 230 and rectLeft is
            // 140, so the text is centred at x = 185.
            rectLeft = rectRight - circleNumber * mCircleR;
            // 宽边拉伸
            canvas.drawRoundRect(rectLeft, START_POS, rectRight, mCircleR * CIRCLE_INCREASE_SECOND,
                    mCircleR, mCircleR, p);
        } else {
            // The circle reaches r past the image width, which matches the r added to the shadow
            // width in onProvideShadowMetrics.
            float rectRightCircle = mImage.getWidth();
            canvas.drawCircle(rectRightCircle, mCircleR, mCircleR, p); // 画一个圆
        }
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(GalleryUtils.spToPixel(TEXT_SIZE));
        p.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        Paint.FontMetrics fm = p.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;
        float rectCenterX = (rectRight + rectLeft) / 2;
        String showText = mSelectCount > MAX_SHOW_COUNT ? MAX_SHOW_COUNT_STRING : String.valueOf(mSelectCount);
        int x = mSelectCount > CORNER_MARK_CHANGE_NUM ? (int) rectCenterX : mImage.getWidth();
        // FontMetrics top is negative, so baseline r - (top + bottom) / 2 centres the glyphs
        // vertically on the badge's centre line y = r.
        canvas.drawText(showText, x, (int) (mCircleR - top / 2 - bottom / 2), p);
    }

    /**
     * The lines trace the image's right and bottom edges and the outer right and bottom edges of
     * the first-colour strips, all in SHADOW_COLOR.
     */
    private void drawShadow(Canvas canvas) {
        int width = mImage.getWidth();
        int height = mImage.getHeight();
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(SHADOW_COLOR);
        float lineX = width;
        float lineY = height;

        float lineStartX = width;
        float lineStartY = mCircleR;
        float lineStopX = width;
        float lineStopY = lineY + mCircleR;
        canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, shadowPaint); // 上竖线

        lineStartX = START_POS;
        lineStartY = lineY + mCircleR;
        lineStopX = lineX;
        lineStopY = lineY + mCircleR;
        canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, shadowPaint); // 中横线

        lineStartX = lineX + mCircleR / 2;
        lineStartY = mCircleR * CIRCLE_INCREASE_SECOND;
        lineStopX = lineX + mCircleR / 2;
        lineStopY = lineY + mCircleR + mCircleR / 2;
        canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, shadowPaint); // 右竖线

        lineStartX = mCircleR;
        lineStartY = lineY + mCircleR + mCircleR / 2;
        lineStopX = lineX + mCircleR / 2;
        lineStopY = lineY + mCircleR + mCircleR / 2;
        canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, shadowPaint); // 下横线
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        if (mImage == null) {
            GalleryLog.error(TAG, "onProvideShadowMetrics() mImage is null");
            return;
        }
        GalleryLog.debug(TAG, "mImage.getWidth():" + mImage.getWidth() + "mImage.getHeight():"
                + mImage.getHeight());
        // Example with a 200x200 image and r = 30: in multi-select the shadow is 230 wide (image
        // plus strip overhang) and 290 high.
        int curWidth = mImage.getWidth();
        int curHeight = mImage.getHeight();
        if (isMultiSelectMode) {
            curWidth = (int) (mImage.getWidth() + mCircleR);
            curHeight = (int) (mImage.getHeight() + (mCircleR * CIRCLE_INCREASE_SECOND + mCircleR));
        }
        // The sizes are computed first, but nothing is written when either point is null, so the
        // framework keeps whatever values those points held.
        if (shadowSize == null || shadowTouchPoint == null) {
            GalleryLog.error(TAG, " onProvideShadowMetrics failed for null shadowSize or shadowTouchPoint");
            return;
        }
        shadowSize.set(curWidth, curHeight);
        // The finger is held at the centre of the whole shadow, strips and badge included.
        shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2);
    }

    /**
     * Call this only once the shadow is no longer drawn, because onDrawShadow draws mImage. The
     * log fires when mImage is null or already recycled.
     */
    public void recyleBitmap() {
        if (mOriginBitmap != null && !mOriginBitmap.isRecycled()) {
            mOriginBitmap.recycle();
        }
        if (mImage != null && !mImage.isRecycled()) {
            mImage.recycle();
        } else {
            GalleryLog.error(TAG, "recyleBitmap() mImage is null");
        }
    }

    // 根据item尺寸和原bitmap的宽度高度来判断是否是竖屏下的横屏图片
    private void resizeScale() {
        // In cast mode mScale keeps SCALE_LARGE, and cropBitmap forces SCALE_LARGE as well.
        if (DragViewManager.isInCastMode()) {
            return;
        }
        if (mIsBigImage) {
            mScale = SCALE_SMALL;
        } else {
            mScale = SCALE_LARGE;
            // Landscape case, need to rescale.
            // Consider the error range, set the compare number of 10%.
            if (Math.abs(mViewWidth - mOriginBitmap.getWidth()) > LANSPACE_COMPARE
                    * mOriginBitmap.getWidth()) {
                GalleryLog.debug(TAG, "landSpace case");
                float itemWidth = mViewWidth * SCALE_LARGE;
                float itemHeight = mViewHeight * SCALE_LARGE;
                float scale = ((int) itemWidth) / (float) mOriginBitmap.getWidth();
                float scaleHeight = ((int) itemHeight) / (float) mOriginBitmap.getHeight();
                scale = scale < scaleHeight ? scaleHeight : scale;
                GalleryLog.debug(TAG, "the scale: " + scale);
                mScale = scale;
            }
            // This runs after the check above, so a bitmap whose sides differ by more than 50 px
            // ends at SCALE_SMALL even if a larger scale was computed there.
            if (Math.abs(mOriginBitmap.getHeight() - mOriginBitmap.getWidth()) > IRREGULAR_ITEM_CHECK) {
                GalleryLog.debug(TAG, " Irregular item case");
                mScale = SCALE_SMALL;
            }
        }
    }

    private Optional<Bitmap> cropBitmap(Bitmap src) {
        if (src == null) {
            return Optional.empty();
        }
        Matrix matrix = new Matrix();
        // This override makes cast mode always use SCALE_LARGE, whatever resizeScale chose.
        if (DragViewManager.isInCastMode()) {
            mScale = SCALE_LARGE;
        }
        matrix.setScale(mScale, mScale);
        // Rotation is applied after scaling, and Bitmap.createBitmap shifts the result to the
        // origin, so a 90 or 270 degree rotation swaps the output width and height.
        matrix.postRotate(mBitmapRotation);
        GalleryLog.debug(TAG, "the Scale:" + mScale);
        // 生成新的位图
        Bitmap tempBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix,
                false);
        // An empty result leaves mImage null, which disables drawing and metrics.
        return Optional.ofNullable(tempBitmap);
    }

    /**
     * <拖拽镜像参数>
     */
    public static class ShadowParameter {
        /**
         * Degrees given to Matrix.postRotate; the default 0 leaves the image unrotated.
         */
        private int mRotation = ROTATION_0;

        /**
         * Values above 1 select multi-select drawing, and values above 9 and above 99 change the
         * badge shape and text.
         */
        private int mCount;

        private boolean mIsBigImage;

        /**
         * The constructor reads this twice, once to copy it for measuring and once as the source
         * for scaling.
         */
        private Bitmap mBitmap;

        /**
         * Item view width, compared with the bitmap width in resizeScale to detect the landscape
         * case.
         */
        private int mWidth;

        private int mHeight;

        public void setBitmap(Bitmap bitmap) {
            this.mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setRotation(int rotation) {
            this.mRotation = rotation;
        }

        public int getRotation() {
            return mRotation;
        }

        public void setCount(int count) {
            this.mCount = count;
        }

        public int getCount() {
            return mCount;
        }

        public void setIsBigImage(boolean isBigImage) {
            this.mIsBigImage = isBigImage;
        }

        public boolean isBigImage() {
            return mIsBigImage;
        }

        public void setWidth(int width) {
            this.mWidth = width;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setHeight(int height) {
            this.mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }

    }
}
