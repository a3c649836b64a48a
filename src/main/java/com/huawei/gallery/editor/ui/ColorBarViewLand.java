/*
 * A vertical colour strip along the right edge turns touch y positions into a selected segment. It
 * draws the strip, a thumb over the selected segment and, during a drag, a bubble to its left.
 * onSizeChanged computes the bar and each segment's top edge in mItemTop. onTouchEvent records the
 * raw y in mRealY, snaps mDrawY to a segment top and calls performClick on a segment change, while
 * onDraw reads both. getColor returns the mTextColorSet entry under mRealY, and a right-to-left
 * locale reverses both colour arrays, flipping the top-to-bottom order.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.gallery.editor.utils.EditorUtils;

import java.util.Locale;

public class ColorBarViewLand extends AbstractColorBarView {

    private static final int CORNER_RADIUS = 2;

    private static final int BAR_WIDTH = 14;

    private static final int BAR_D_RIGHT = 17;

    private static final int BAR_D_TOP = 32;

    private static final int BAR_D_BOTTOM = 32;

    private static final int STROKE_HEIGHT = 2;

    private static final int BUBBLE_RADIUS = 20;

    private static final int BUBBLE_D_RIGHT = 48;

    /**
     * Last touch y in view pixels; getColor, getColorIndex and the bubble take their segment from
     * it.
     */
    private float mRealY;

    /**
     * Top edge of the segment under the thumb; 0 means no position yet, so drawThumb seeds it from
     * the brush colour.
     */
    private float mDrawY;

    private float mBarLeft;

    private float mBarRight;

    private float mBarTop;

    private float mBarBottom;

    /**
     * Top edge of each equal segment, computed in onSizeChanged and rising with the index, as
     * chooseResult needs.
     */
    private final float mItemTop[] = new float[COLOR_SET.length];

    private Paint mPaint = new Paint();

    private Context mContext;

    private boolean mIsBubbleShowed = false;

    /**
     * Painted colours in top-to-bottom order; mTextColorSet shares the same indexing after any
     * mirroring.
     */
    private int [] mColorSet = new int [COLOR_SET.length];

    private int [] mTextColorSet = new int [TEXT_COLOR_SET.length];

    public ColorBarViewLand(Context context) {
        this(context, null);
        mContext = context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        for (int i = 0; i < COLOR_SET.length; ++i) {
            if (isRtl()) {
                mColorSet[i] = COLOR_SET[COLOR_SET.length -1 - i];
                mTextColorSet[i] = TEXT_COLOR_SET[TEXT_COLOR_SET.length -1 - i];
            } else {
                mColorSet[i] = COLOR_SET[i];
                mTextColorSet[i] = TEXT_COLOR_SET[i];
            }
        }
    }

    public ColorBarViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        for (int i = 0; i < COLOR_SET.length; ++i) {
            // In RTL the first colour moves to the bottom of the strip.
            if (isRtl()) {
                mColorSet[i] = COLOR_SET[COLOR_SET.length -1 - i];
                mTextColorSet[i] = TEXT_COLOR_SET[TEXT_COLOR_SET.length -1 - i];
            } else {
                mColorSet[i] = COLOR_SET[i];
                mTextColorSet[i] = TEXT_COLOR_SET[i];
            }
        }
        setSoundEffectsEnabled(false);
    }

    public static boolean isRtl() {
        Locale locale = Locale.getDefault();
        int direction = TextUtils.getLayoutDirectionFromLocale(locale);
        return direction == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example at height 1080 and density 3: the bar spans 96 to 984, so each of n segments is
        // 888 / n px tall; it is 14 dp (42 px) wide and ends 17 dp (51 px) from the right edge.
        mBarTop = dip2px(mContext, BAR_D_TOP);
        mBarBottom = h - dip2px(mContext, BAR_D_BOTTOM);
        mBarRight = w - dip2px(mContext, BAR_D_RIGHT);
        mBarLeft = mBarRight - dip2px(mContext, BAR_WIDTH);
        mItemTop[0] = mBarTop;
        for (int i = 1; i < COLOR_SET.length; i++) {
            // The bottom edge of the last segment is mBarBottom and is not stored.
            mItemTop[i] = mItemTop[i-1] + (this.mBarBottom - this.mBarTop) / COLOR_SET.length;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }
        // Every action moves mRealY; only UP and MOVE toggle the bubble and call invalidate.
        this.mRealY = event.getY();
        float mCurrentItemTop = mItemTop[chooseResult(this.mRealY)];
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mIsBubbleShowed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mIsBubbleShowed = true;
                invalidate();
                break;
        }
        // The click fires only on entering a different segment, with mRealY already updated and
        // mDrawY still holding the old top.
        if (mCurrentItemTop != this.mDrawY) {
            this.performClick();
            this.mDrawY = mCurrentItemTop;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawThumb(canvas);
        if (mIsBubbleShowed) {
            drawBubble(canvas);
        }
    }

    private void drawThumb(Canvas canvas) {
        // Touch stores only mItemTop values, at least 32 dp with a context, so near zero means
        // unplaced. An unmatched brush colour leaves mDrawY at 0 and the check below draws no
        // thumb.
        if (Math.abs(mDrawY) < 0.00001) {
            setColor(EditorUtils.sEditorBrushData.brushColor);
        }
        if (mDrawY < mItemTop[0]) {
            //do nothing
            return;
        } else if (mDrawY > mItemTop[COLOR_SET.length - 1]) {
            //do nothing
            return;
        }

        // getColorIndex reads mRealY; its -1 for a touch at or above the bar top is clamped to the
        // first colour.
        int idx = getColorIndex();
        if (idx > COLOR_SET.length - 1) {
            return;
        }

        if (idx < 0){
            idx = 0;
        }
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(229);
        // The fill spans the full bar width and 18 dp (±9 dp) around the segment's vertical
        // centre.
        float halfThumbHeight = (mBarBottom - mBarTop) / 2 / COLOR_SET.length;
        float innerTop = mDrawY + halfThumbHeight - dip2px(mContext, 9);
        float innerBottom = mDrawY + halfThumbHeight + dip2px(mContext, 9);

        RectF inside = new RectF();
        // draw inside rectangle
        inside.set(this.mBarLeft, innerTop, this.mBarRight, innerBottom);
        mPaint.setColor(mColorSet[idx]);
        canvas.drawRect(inside, mPaint);
        // draw stroke
        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(dip2px(mContext, STROKE_HEIGHT));
        mPaint.setAlpha(229);
        // The white outline extends 1 dp beyond the fill on all four sides, with a pixel-valued
        // corner radius.
        float strokeTop = innerTop - dip2px(mContext, 1);
        float strokeBottom = innerBottom + dip2px(mContext, 1);
        canvas.drawRoundRect(this.mBarLeft - dip2px(mContext, 1),
                strokeTop,
                this.mBarRight + dip2px(mContext, 1),
                strokeBottom,
                CORNER_RADIUS, CORNER_RADIUS, mPaint);
    }

    private void drawBackground(Canvas canvas) {
        float top = mBarTop;
        float bottom = mBarTop + (this.mBarBottom - this.mBarTop) / COLOR_SET.length;
        RectF rc = new RectF();
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < mColorSet.length; i++) {
            // Every segment is a plain rectangle, so the strip has square ends.
            rc.set(this.mBarLeft, top, this.mBarRight, bottom);
            mPaint.setColor(mColorSet[i]);
            canvas.drawRect(rc, mPaint);
            top = bottom;
            bottom += (this.mBarBottom - this.mBarTop) / mColorSet.length;
        }
    }

    private void drawBubble(Canvas canvas) {
        // The bounds check uses mDrawY, while the colour and position come from mRealY.
        if (mDrawY < mItemTop[0]) {
            //do nothing
            return;
        } else if (mDrawY > mItemTop[mColorSet.length - 1]) {
            //do nothing
            return;
        }
        // draw Bubble
        mPaint.reset();
        int idx = chooseResult(mRealY);
        mPaint.setColor(mColorSet[idx]);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        float yPos = mItemTop[idx] + (mBarBottom - mBarTop) / mColorSet.length / 2;
        // The bar is 14 dp wide, so a centre 48 dp left of its right edge lies 34 dp left of its
        // left edge; the 20 dp circle stops 14 dp short of the bar.
        float xPos = mBarRight - dip2px(mContext, BUBBLE_D_RIGHT);
        canvas.drawCircle(xPos, yPos, dip2px(mContext, BUBBLE_RADIUS), mPaint);
        // draw stroke
        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(mContext, STROKE_HEIGHT));
        mPaint.setAntiAlias(true);
        canvas.drawCircle(xPos, yPos, dip2px(mContext, BUBBLE_RADIUS), mPaint);
    }

    /**
     * At or above the first top it gives 0, at or below the last top the last index, otherwise the
     * i with curPos in (mItemTop[i], mItemTop[i+1]]. Tops 96, 207, 318 map 207 to 0 and 208 to 1.
     */
    private int chooseResult(float curPos) {
        int i = 0;
        if (curPos <= mItemTop[0]) {
            return 0;
        } else if (curPos >= mItemTop[COLOR_SET.length - 1]) {
            return COLOR_SET.length - 1;
        }
        for (; i <= COLOR_SET.length - 2; i++) {
            if (curPos > mItemTop[i] && curPos <= mItemTop[i + 1]) {
                break;
            }
        }
        return i;
    }

    @Override
    public int getColor() {
        // Reports the mTextColorSet entry, not the painted colour.
        int index = chooseResult(mRealY);
        return mTextColorSet[index];
    }

    @Override
    public int getColorIndex() {
        // Yields -1 at or above the bar top, which also covers the state before any touch.
        if (mRealY <= mItemTop[0]) {
            return -1;
        }
        return chooseResult(mRealY);
    }

    /**
     * On the first match, mRealY is set a little past mItemTop[i] and mDrawY is snapped to the top
     * of the segment chooseResult picks for it; without a match nothing changes.
     */
    private void setColor(int color) {
        for (int i = 0; i <  mColorSet.length; i++) {
            if (mTextColorSet[i] == color) {
                mRealY = mItemTop[i] + (mBarRight - mBarLeft) / mColorSet.length / 2;
                mDrawY = mItemTop[chooseResult(mRealY)];
                return;
            }
        }
    }

    /**
     * Rounds to nearest by adding 0.5 before the cast: 9 dp at density 2.625 is 23.625 + 0.5, so
     * 24. A null context returns the dp value as pixels.
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
