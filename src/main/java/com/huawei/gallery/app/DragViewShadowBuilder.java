/*
 * Builds the image Android shows under the finger while gallery items are dragged. The constructor
 * scales the source bitmap to a fraction of the screen's short side by device type, centre-crops
 * very narrow tall images, rounds the corners, and precomputes the paints, paths and badge
 * position from the selected count. onProvideShadowMetrics sizes the shadow canvas from the image
 * plus margins. onDrawShadow then paints the blurred shadow, the stacked cards, the image and the
 * count badge, in that order. With a count below two, only the plain shadow and the image are
 * drawn.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.config.Device;
import com.huawei.photos.R;

import java.util.Optional;

public class DragViewShadowBuilder extends View.DragShadowBuilder {
    private static final int DIGIT_FOUR = 4;
    private static final float DIGIT_HALF = 0.5f;
    private static final int DIGIT_NINE = 9;
    private static final int DIGIT_NINETY_NINE = 99;
    private static final int DIGIT_THREE = 3;
    private static final int DIGIT_TWO = 2;
    /**
     * Area fractions for the stacked cards: the first card behind has 82% of the image width
     * squared, and the second has 80% of that. For a 200 px wide image the side insets come out
     * near 9.5 px and 19 px.
     */
    private static final double FIRST_AREA = 0.82d;
    private static final String MAX_SHOW_COUNT_STRING = "99+";
    private static final double SECOND_AREA = 0.8d;
    private static final String TAG = LogTags.getAppTag(DragViewShadowBuilder.class.getSimpleName());
    private float mBaseX;
    private float mBaseY;
    private float mCenterX;
    private float mCenterY;
    private float mCircleRadius;
    private Paint mCirclePaint;
    private Context mContext;
    private Bitmap mDragView;
    private Path mFirstStackingPath;
    private Bitmap mFilletBitmap;
    private float mHeight;
    private float mOffset;
    private RectF mRectF;
    private float[] mRoundRadius;
    private Path mSecondStackingPath;
    private float mShadowMargin;
    private Paint mShadowPaint;
    private Path mShadowPath;
    private int mSelectedCount;
    private float mStackingHeight;
    private Paint mStackingPaint;
    private Paint mStackingShadowPaint;
    private float mStackingShadowMargin;
    private String mText;
    private TextPaint mTextPaint;
    private float mWidth;

    public DragViewShadowBuilder(Activity activity, DragShadowParam param) {
        // When the param or its bitmap is missing, or resizing yields no bitmap, the constructor
        // stops early and leaves the sizes, paints and paths unset.
        if (param == null || param.getBitmap() == null) {
            GalleryLog.debug(TAG, "param is null or param.getBitmap is null");
            return;
        }
        this.mContext = activity;
        initDragView(param);
        if (this.mDragView == null) {
            GalleryLog.debug(TAG, "mDragView is null");
            return;
        }
        this.mWidth = (float) this.mDragView.getWidth();
        this.mHeight = (float) this.mDragView.getHeight();
        this.mSelectedCount = param.getCount();
        float radiusDimen = UIUtils.getDimen(this.mContext, R.dimen.emui_corner_radius_small);
        this.mCircleRadius = UIUtils.getDimen(this.mContext, R.dimen.circle_radius);
        this.mOffset = UIUtils.getDimen(this.mContext, R.dimen.circle_radius_offset);
        this.mShadowMargin = UIUtils.getDimen(this.mContext, R.dimen.drag_view_shadow_margin);
        this.mStackingShadowMargin = UIUtils.getDimen(this.mContext, R.dimen.stacking_shadow_margin);
        this.mStackingHeight = UIUtils.getDimen(this.mContext, R.dimen.stacking_height);
        // Eight values, an x and a y radius for each of the four corners, which is the layout
        // Path.addRoundRect expects; every rounded rectangle here shares them.
        this.mRoundRadius = new float[]{radiusDimen, radiusDimen, radiusDimen, radiusDimen, radiusDimen, radiusDimen, radiusDimen, radiusDimen};
        this.mFilletBitmap = BitmapUtils.getRoundedCornerBitmap(this.mDragView, radiusDimen);
        // initPaint must run before initCircleLabel, which measures the badge text with the text
        // paint created there.
        initPaint();
        initShadowPath();
        initStackingShadowPath();
        initCircleLabel();
    }

    private void initPaint() {
        // The main shadow uses a NORMAL blur, spreading on both sides of the path. Only counts of
        // two or more create the stacking, badge and text paints; otherwise they stay null.
        this.mShadowPaint = getShadowPaint(BlurMaskFilter.Blur.NORMAL, R.dimen.drag_view_shadow_radius);
        if (this.mSelectedCount >= 2) {
            this.mStackingPaint = getPaint(R.color.bg_first_stacking);
            this.mStackingShadowPaint = getShadowPaint(BlurMaskFilter.Blur.OUTER, R.dimen.stacking_view_shadow_radius);
            this.mCirclePaint = getPaint(R.color.emui_color_badge);
            this.mTextPaint = getTextPaint();
        }
    }

    private void initDragView(DragShadowParam param) {
        // Narrow images, such as long screenshots, would fall below the minimum width after the
        // usual scale. They are instead scaled to exactly limit_width and then cropped in height.
        float scale = getScale(param);
        if (((float) param.getBitmap().getWidth()) * scale < UIUtils.getDimen(this.mContext, R.dimen.limit_width)) {
            this.mDragView = resizeLongScreenshot(this.mContext, param, (float) UIUtils.getDimen(this.mContext, R.dimen.limit_width)).orElse(null);
        } else {
            this.mDragView = BitmapUtils.resizeBitmapByScaleAndRotation(param.getBitmap(), scale, param.getRotation(), false).orElse(null);
        }
    }

    /**
     * Fits the bitmap's longer side into half the screen's short side on phones and portrait
     * foldables, a third on tablets and a quarter on landscape foldables; other devices keep scale
     * 1. For a 4000x3000 bitmap on a phone with a 1080 px short side, the target is 540, so the
     * scale is 0.135.
     */
    private float getScale(DragShadowParam param) {
        int shortSide = LayoutHelper.getScreenShortSide();
        int longSide = Math.max(param.getBitmap().getWidth(), param.getBitmap().getHeight());
        Device device = Device.getDevice(this.mContext);
        if (device == Device.PHONE) {
            return calculateScale(longSide, shortSide / 2);
        }
        if (device == Device.TABLET) {
            return calculateScale(longSide, shortSide / 3);
        }
        if (device != Device.FOLDABLE) {
            return 1.0f;
        }
        if (LayoutHelper.isPort()) {
            return calculateScale(longSide, shortSide / 2);
        }
        return calculateScale(longSide, shortSide / 4);
    }

    /**
     * Scales so that the width equals the given width, then caps the height using the same device
     * fractions as getScale. For a 1080x10000 screenshot and a width of 300, the scale is about
     * 0.278, giving roughly 300x2778; a phone with a 1080 px short side caps the height at 540.
     */
    private Optional<Bitmap> resizeLongScreenshot(Context context, DragShadowParam param, float width) {
        Bitmap screenshot = param.getBitmap();
        float scale = width / ((float) screenshot.getWidth());
        int shortSide = LayoutHelper.getScreenShortSide();
        Bitmap scaleBitmap = BitmapUtils.resizeBitmapByScaleAndRotation(screenshot, scale, param.getRotation(), false).orElse(null);
        if (scaleBitmap == null) {
            return Optional.empty();
        }
        int height = scaleBitmap.getHeight();
        Device device = Device.getDevice(context);
        if (device == Device.PHONE) {
            return getBitmap(width, shortSide / 2, scaleBitmap, height);
        }
        if (device == Device.TABLET) {
            return getBitmap(width, shortSide / 3, scaleBitmap, height);
        }
        if (device != Device.FOLDABLE) {
            return Optional.ofNullable(scaleBitmap);
        }
        if (LayoutHelper.isPort()) {
            return getBitmap(width, shortSide / 2, scaleBitmap, height);
        }
        return getBitmap(width, shortSide / 4, scaleBitmap, height);
    }

    /**
     * Keeps the vertical middle of the bitmap at full width: a 2778 px tall image capped at 540 is
     * cut from y = 1119 downward. Images no taller than the cap are returned as they are.
     */
    private Optional<Bitmap> getBitmap(float width, int height, Bitmap scaleBitmap, int screenshotHeight) {
        if (screenshotHeight <= height) {
            return Optional.ofNullable(scaleBitmap);
        }
        return Optional.ofNullable(Bitmap.createBitmap(scaleBitmap, 0, (screenshotHeight - height) / 2, (int) width, height));
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        if (outShadowSize == null || outShadowTouchPoint == null) {
            GalleryLog.debug(TAG, "outShadowSize or outShadowTouchPoint is null");
            return;
        }
        // Each cast truncates before doubling, so fractional margins are dropped. With a stack,
        // the height also gains the offset plus the stacking shadow margin, which is room above
        // the image for the cards and the badge. For a 200x150 image with margin 10, offset 8 and
        // stacking margin 12, the result is 220x190, and the touch point is the canvas centre.
        int width = (int) this.mWidth;
        int height = (int) this.mHeight;
        int resizeWidth;
        int resizeHeight;
        if (this.mSelectedCount >= 2) {
            resizeWidth = width + (((int) this.mShadowMargin) * 2);
            resizeHeight = (int) (height + ((((int) this.mOffset) + this.mStackingShadowMargin) + (((int) this.mShadowMargin) * 2)));
        } else {
            resizeWidth = width + (((int) this.mShadowMargin) * 2);
            resizeHeight = height + (((int) this.mShadowMargin) * 2);
        }
        outShadowSize.set(resizeWidth, resizeHeight);
        outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (canvas == null) {
            GalleryLog.debug(TAG, "canvas is null");
            return;
        }
        drawShadow(canvas);
        drawStackingShadow(canvas);
        drawDragView(canvas);
        drawCircleLabel(canvas);
    }

    private void drawDragView(Canvas canvas) {
        // With a stack, the image moves down by the offset plus the stacking shadow margin,
        // matching getDragViewPath, so the cards raised above it can peek out.
        if (this.mSelectedCount >= 2) {
            canvas.drawBitmap(this.mFilletBitmap, this.mShadowMargin, this.mOffset + this.mStackingShadowMargin, new Paint());
        } else {
            canvas.drawBitmap(this.mFilletBitmap, this.mShadowMargin, 0.0f, new Paint());
        }
    }

    private void drawCircleLabel(Canvas canvas) {
        if (this.mSelectedCount < 2) {
            return;
        }
        // Counts above nine show two or three characters, so a pill widened to the left replaces
        // the circle.
        if (this.mSelectedCount > 9) {
            canvas.drawRoundRect(this.mRectF, this.mCircleRadius, this.mCircleRadius, this.mCirclePaint);
        } else {
            canvas.drawCircle(this.mCenterX, this.mCenterY, this.mCircleRadius, this.mCirclePaint);
        }
        canvas.drawText(this.mText, this.mBaseX, this.mBaseY, this.mTextPaint);
    }

    private TextPaint getTextPaint() {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(this.mContext.getColor(R.color.emui_color_fg_inverse));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(UIUtils.getDimen(this.mContext, R.dimen.emui_text_size_body2));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        return textPaint;
    }

    private void initCircleLabel() {
        String text;
        if (this.mSelectedCount < 2) {
            return;
        }
        // mWidth plus the shadow margin is the image's right edge. Pulling back one radius and
        // pushing out by the offset lets the badge overhang that corner, and the badge's top sits
        // at the stacking shadow margin.
        this.mCenterX = ((this.mWidth + this.mShadowMargin) - this.mCircleRadius) + this.mOffset;
        this.mCenterY = this.mStackingShadowMargin + this.mCircleRadius;
        if (this.mSelectedCount > DIGIT_NINETY_NINE) {
            text = MAX_SHOW_COUNT_STRING;
        } else {
            text = String.valueOf(this.mSelectedCount);
        }
        this.mText = text;
        float textWidth = this.mTextPaint.measureText(this.mText);
        Paint.FontMetrics fontMetrics = this.mTextPaint.getFontMetrics();
        // Shifting by half of top plus bottom centres the glyphs on mCenterY: with top -40 and
        // bottom 10, the baseline falls 15 px below the centre.
        this.mBaseY = this.mCenterY - ((fontMetrics.top + fontMetrics.bottom) * DIGIT_HALF);
        if (this.mSelectedCount > 9) {
            // The pill runs from half the text width plus one radius left of mCenterX to one
            // radius right of it. Its midpoint, where the centred text goes, is mCenterX minus a
            // quarter of the text width.
            this.mRectF = new RectF((this.mCenterX - (DIGIT_HALF * textWidth)) - this.mCircleRadius, this.mStackingShadowMargin, this.mCenterX + this.mCircleRadius, this.mCircleRadius + this.mCircleRadius + this.mStackingShadowMargin);
            this.mBaseX = this.mCenterX - ((DIGIT_HALF * textWidth) * DIGIT_HALF);
            return;
        }
        this.mBaseX = this.mCenterX;
    }

    private void initShadowPath() {
        RectF rect = new RectF();
        // For single items the shadow rectangle sits where the image is drawn; with a stack it is
        // moved down by mOffset.
        if (this.mSelectedCount < 2) {
            rect.set(this.mShadowMargin, this.mShadowMargin, this.mWidth + this.mShadowMargin, this.mHeight + this.mShadowMargin);
        } else {
            rect.set(this.mShadowMargin, this.mOffset + this.mShadowMargin, this.mWidth + this.mShadowMargin, this.mOffset + this.mHeight + this.mShadowMargin);
        }
        this.mShadowPath = new Path();
        this.mShadowPath.addRoundRect(rect, this.mRoundRadius, Path.Direction.CCW);
    }

    private void drawShadow(Canvas canvas) {
        canvas.drawPath(this.mShadowPath, this.mShadowPaint);
    }

    /**
     * OUTER, used for the stacked cards, paints blur only outside the path, so the shadow only
     * rims each card.
     */
    private Paint getShadowPaint(BlurMaskFilter.Blur blur, int blurResId) {
        Paint shadowPaint = new Paint();
        shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(this.mContext.getColor(R.color.drag_view_shadow));
        shadowPaint.setMaskFilter(new BlurMaskFilter((float) UIUtils.getDimen(this.mContext, blurResId), blur));
        return shadowPaint;
    }

    private void initStackingShadowPath() {
        if (this.mSelectedCount < 2) {
            return;
        }
        // Each inset is half of the width lost when the card's area shrinks by the given fraction;
        // see FIRST_AREA for sample numbers.
        float firstInset = (this.mWidth - ((float) Math.sqrt(((double) this.mWidth) * ((double) this.mWidth) * FIRST_AREA))) * DIGIT_HALF;
        float secondInset = (this.mWidth - ((float) Math.sqrt(((double) this.mWidth) * ((double) this.mWidth) * FIRST_AREA * SECOND_AREA))) * DIGIT_HALF;
        Path dragView = getDragViewPath();
        Path first = getFirstPath(firstInset);
        Path second = getSecondPath(secondInset);
        this.mFirstStackingPath = new Path();
        // A union followed by a difference with the image leaves only the strip of the first card
        // showing above the image. The second path likewise keeps just the part of the second card
        // not covered by the first.
        this.mFirstStackingPath.op(dragView, first, Path.Op.UNION);
        this.mFirstStackingPath.op(dragView, Path.Op.DIFFERENCE);
        this.mSecondStackingPath = new Path();
        this.mSecondStackingPath.op(first, second, Path.Op.UNION);
        this.mSecondStackingPath.op(first, Path.Op.DIFFERENCE);
    }

    private void drawStackingShadow(Canvas canvas) {
        if (this.mSelectedCount < 2) {
            return;
        }
        // Exactly two items show one card; more items show both, with the second drawn first so
        // the first covers it. Each card gets its outer blur before its fill.
        if (this.mSelectedCount == 2) {
            canvas.drawPath(this.mFirstStackingPath, this.mStackingShadowPaint);
            canvas.drawPath(this.mFirstStackingPath, this.mStackingPaint);
        }
        if (this.mSelectedCount > 2) {
            canvas.drawPath(this.mSecondStackingPath, this.mStackingShadowPaint);
            canvas.drawPath(this.mSecondStackingPath, this.mStackingPaint);
            canvas.drawPath(this.mFirstStackingPath, this.mStackingShadowPaint);
            canvas.drawPath(this.mFirstStackingPath, this.mStackingPaint);
        }
    }

    private Paint getPaint(int colorResId) {
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(this.mContext.getColor(colorResId));
        return paint;
    }

    /**
     * The image rectangle as drawn in stacked mode; the card paths below reuse it, raised by
     * mStackingHeight once or twice and narrowed by an inset on each side.
     */
    private Path getDragViewPath() {
        return getPath(this.mShadowMargin, this.mOffset + this.mStackingShadowMargin, this.mWidth + this.mShadowMargin, this.mOffset + this.mStackingShadowMargin + this.mHeight);
    }

    private Path getFirstPath(float indent) {
        return getPath(this.mShadowMargin + indent, (this.mOffset + this.mStackingShadowMargin) - this.mStackingHeight, (this.mShadowMargin + this.mWidth) - indent, ((this.mOffset + this.mStackingShadowMargin) + this.mHeight) - this.mStackingHeight);
    }

    private Path getSecondPath(float indent) {
        return getPath(this.mShadowMargin + indent, (this.mOffset + this.mStackingShadowMargin) - this.mStackingHeight - this.mStackingHeight, (this.mShadowMargin + this.mWidth) - indent, ((this.mOffset + this.mStackingShadowMargin) + this.mHeight) - this.mStackingHeight - this.mStackingHeight);
    }

    private Path getPath(float left, float top, float right, float bottom) {
        RectF rectF = new RectF();
        rectF.set(left, top, right, bottom);
        Path path = new Path();
        path.addRoundRect(rectF, this.mRoundRadius, Path.Direction.CCW);
        return path;
    }

    /**
     * The isRecycled checks let this run more than once without error; the bitmaps must not be
     * drawn after it.
     */
    public void recycleBitmap() {
        if (this.mDragView != null && !this.mDragView.isRecycled()) {
            this.mDragView.recycle();
        }
        if (this.mFilletBitmap != null && !this.mFilletBitmap.isRecycled()) {
            this.mFilletBitmap.recycle();
        }
    }

    /**
     * Never enlarges: a bitmap whose long side already fits gets a scale of 1.
     */
    private float calculateScale(int longSide, int shortSide) {
        if (longSide <= shortSide) {
            return 1.0f;
        }
        return ((float) shortSide) / ((float) longSide);
    }

    /**
     * Input for the builder: the source bitmap, the rotation passed to the resize, and the
     * selected item count that decides whether cards and a badge are drawn.
     */
    public static class DragShadowParam {
        private Bitmap mBitmap;
        private int mCount;
        private int mRotation;

        public void setBitmap(Bitmap bitmap) {
            this.mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return this.mBitmap;
        }

        public void setRotation(int rotation) {
            this.mRotation = rotation;
        }

        public int getRotation() {
            return this.mRotation;
        }

        public void setCount(int count) {
            this.mCount = count;
        }

        public int getCount() {
            return this.mCount;
        }
    }
}
