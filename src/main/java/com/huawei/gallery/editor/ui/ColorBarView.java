/*
 * Touch positions along a horizontal strip of equal colour segments are turned into a selected
 * segment. The view draws the strip, a thumb over the selected segment and, while a drag moves, a
 * bubble above it. onSizeChanged lays out the bar and each segment's left edge in mItemLeft.
 * onTouchEvent stores the raw x in mRealX, snaps mDrawX to the chosen segment's left edge and
 * calls performClick when the segment changes, and onDraw reads both values. Under a right-to-left
 * locale both colour arrays are mirrored, so the order flips on screen.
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

public class ColorBarView extends AbstractColorBarView {

    private static final int CORNER_RADIUS = 2;

    private static final int BAR_HEIGHT = 14;

    private static final int BAR_D_BOTTOM = 17;

    private static final int BAR_D_LEFT = 32;

    private static final int BAR_D_RIGHT = 32;

    private static final int STROKE_WIDTH = 2;

    private static final int BUBBLE_RADIUS = 20;

    private static final int BUBBLE_D_BOTTOM = 48;

    private static final int EXPAND_COLOR_WIDTH = 7;

    /**
     * Last touch x in view pixels; getColor, getColorIndex and the bubble derive their segment
     * from it, not from mDrawX.
     */
    private float mRealX;

    /**
     * Left edge of the segment the thumb sits on; 0 means no position yet, which makes drawThumb
     * seed it from the current brush colour.
     */
    private float mDrawX;

    private float mBarLeft;

    private float mBarRight;

    private float mBarTop;

    private float mBarBottom;

    /**
     * Left edge of each equal segment, filled in onSizeChanged; chooseResult relies on these
     * values rising with the index.
     */
    private final float mItemLeft[] = new float[COLOR_SET.length];

    private Paint mPaint = new Paint();

    private Context mContext;

    private boolean mIsBubbleShowed = false;

    /**
     * Colours painted on the bar in screen order; mTextColorSet is mirrored the same way, so index
     * i refers to the same segment in both arrays.
     */
    private int [] mColorSet = new int [COLOR_SET.length];

    private int [] mTextColorSet = new int [TEXT_COLOR_SET.length];

    public ColorBarView(Context context) {
        this(context, null);
        mContext = context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        for (int i = 0; i < COLOR_SET.length; ++i) {
            // In RTL the i-th slot takes the entry from the far end, so the first colour ends up
            // at the right.
            if (isRtl()) {
                mColorSet[i] = COLOR_SET[COLOR_SET.length - 1 - i];
                mTextColorSet[i] = TEXT_COLOR_SET[TEXT_COLOR_SET.length - 1 - i];
            } else {
                mColorSet[i] = COLOR_SET[i];
                mTextColorSet[i] = TEXT_COLOR_SET[i];
            }
        }
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        for (int i = 0; i < COLOR_SET.length; ++i) {
            if (isRtl()) {
                mColorSet[i] = COLOR_SET[COLOR_SET.length - 1 - i];
                mTextColorSet[i] = TEXT_COLOR_SET[TEXT_COLOR_SET.length - 1 - i];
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
        // Example at width 1080 and density 3: the 32 dp margins become 96 px, so the bar runs
        // from 96 to 984 and each of n segments is 888 / n px wide; it sits 17 dp above the bottom
        // and is 14 dp tall.
        mBarLeft = dip2px(mContext, BAR_D_LEFT);
        mBarRight = w - dip2px(mContext, BAR_D_RIGHT);
        mBarBottom = h - dip2px(mContext, BAR_D_BOTTOM);
        mBarTop = mBarBottom - dip2px(mContext, BAR_HEIGHT);
        mItemLeft[0] = mBarLeft;
        for (int i = 1; i < COLOR_SET.length; i++) {
            // Each edge is one segment width past the previous one; the last segment's right edge
            // is mBarRight and is not stored.
            mItemLeft[i] = mItemLeft[i-1] + (this.mBarRight - this.mBarLeft) / COLOR_SET.length;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }
        // Every action, ACTION_DOWN included, moves mRealX; only UP and MOVE change bubble
        // visibility and request a redraw.
        this.mRealX = event.getX();
        float mCurrentItemLeft = mItemLeft[chooseResult(this.mRealX)];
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
        // performClick runs only when the touch crosses into another segment, before mDrawX is
        // updated, while mRealX already holds the new position that getColor reads.
        if (mCurrentItemLeft != this.mDrawX) {
            this.performClick();
            this.mDrawX = mCurrentItemLeft;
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
        // Touch only stores mItemLeft values here, which with a non-null context are at least 32
        // dp, so a near-zero value means not placed yet. If no mTextColorSet entry matches the
        // brush colour, mDrawX stays 0 and the bounds check below skips the thumb.
        if (Math.abs(mDrawX) < 0.00001) {
            setColor(EditorUtils.sEditorBrushData.brushColor);
        }
        if (mDrawX < mItemLeft[0]) {
            //do nothing
            return;
        } else if (mDrawX > mItemLeft[COLOR_SET.length - 1]) {
            //do nothing
            return;
        }

        // A result of -1, a touch at or before the bar start, is clamped to the first colour.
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
        // The thumb fill is 14 dp wide (±7 dp) around the segment centre: a 111 px segment at
        // density 3 gives centre mDrawX + 55.5 and a fill from mDrawX + 34.5 to mDrawX + 76.5.
        float halfThumbWidth = (mBarRight - mBarLeft) / 2 / COLOR_SET.length;
        float innerLeft = mDrawX + halfThumbWidth - dip2px(mContext, EXPAND_COLOR_WIDTH);
        float innerRight = mDrawX + halfThumbWidth + dip2px(mContext, EXPAND_COLOR_WIDTH);

        RectF inside = new RectF();
        // draw inside rectangle
        inside.set(innerLeft, mBarTop, innerRight, mBarBottom);
        mPaint.setColor(mColorSet[idx]);
        canvas.drawRect(inside, mPaint);
        // draw stroke
        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(dip2px(mContext, STROKE_WIDTH));
        mPaint.setAlpha(229);
        // The white outline sits 1 dp outside the fill on every side; CORNER_RADIUS goes to the
        // canvas as raw pixels, not through dip2px.
        float strokeLeft = innerLeft - dip2px(mContext, 1);
        float strokeRight = innerRight + dip2px(mContext, 1);
        canvas.drawRoundRect(strokeLeft,
                             mBarTop - dip2px(mContext, 1),
                             strokeRight,
                             mBarBottom + dip2px(mContext, 1),
                             CORNER_RADIUS, CORNER_RADIUS, mPaint);
    }

    private void drawBackground(Canvas canvas) {
        float left = mBarLeft;
        // Starts with the first segment's right edge; the loop then shifts both edges by one
        // segment width per colour.
        float right = mBarLeft + (this.mBarRight - this.mBarLeft) / COLOR_SET.length;
        RectF rc = new RectF();
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        for (int i = 0, length = mColorSet.length; i < length; i++) {
            rc.set(left, this.mBarTop, right, this.mBarBottom);
            mPaint.setColor(mColorSet[i]);
            if (i == 0 || i == length - 1) { // round the ends of the bar
                canvas.drawRoundRect(rc, CORNER_RADIUS, CORNER_RADIUS, mPaint);
            } else {
                canvas.drawRect(rc, mPaint);
            }
            left = right;
            right += (this.mBarRight - this.mBarLeft) / mColorSet.length;
        }
    }

    private void drawBubble(Canvas canvas) {
        // The bubble shares the thumb's bounds check on mDrawX, but its colour and position come
        // from mRealX through chooseResult.
        if (mDrawX < mItemLeft[0]) {
            //do nothing
            return;
        } else if (mDrawX > mItemLeft[mColorSet.length - 1]) {
            //do nothing
            return;
        }
        // draw bubble
        mPaint.reset();
        int idx = chooseResult(mRealX);
        mPaint.setColor(mColorSet[idx]);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The centre is the chosen segment's midpoint, 48 dp above the bar bottom; with the bar 14
        // dp tall, that is 34 dp above the bar top, so the 20 dp circle ends 14 dp above the bar.
        float xPos = mItemLeft[idx] + (mBarRight - mBarLeft) / mColorSet.length / 2;
        float yPos = mBarBottom - dip2px(mContext, BUBBLE_D_BOTTOM);
        canvas.drawCircle(xPos, yPos, dip2px(mContext, BUBBLE_RADIUS), mPaint);
        // draw stroke
        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(mContext, STROKE_WIDTH));
        mPaint.setAntiAlias(true);
        canvas.drawCircle(xPos, yPos, dip2px(mContext, BUBBLE_RADIUS), mPaint);
    }

    /**
     * At or before the first edge it gives 0, at or past the last left edge the last index,
     * otherwise the i with curPos in (mItemLeft[i], mItemLeft[i+1]]. With edges 96, 207, 318: 200
     * and 207 give 0, 208 gives 1, 400 gives 2.
     */
    private int chooseResult(float curPos) {
        int i = 0;
        if (curPos <= mItemLeft[0]) {
            return 0;
        } else if (curPos >= mItemLeft[COLOR_SET.length - 1]) {
            return COLOR_SET.length - 1;
        }
        for (; i <= COLOR_SET.length - 2; i++) {
            if (curPos > mItemLeft[i] && curPos <= mItemLeft[i + 1]) {
                break;
            }
        }
        return i;
    }

    @Override
    public int getColor() {
        int index = chooseResult(mRealX);
        return mTextColorSet[index];
    }

    @Override
    public int getColorIndex() {
        if (mRealX <= mItemLeft[0]) {
            return -1;
        }
        return chooseResult(mRealX);
    }

    /**
     * Takes the first matching mTextColorSet entry, puts mRealX at that segment's centre and
     * mDrawX at its left edge; with no match both stay unchanged.
     */
    private void setColor(int color) {
        for (int i = 0; i < mColorSet.length; i++) {
            if (mTextColorSet[i] == color) {
                mRealX = mItemLeft[i] + (mBarRight - mBarLeft) / mColorSet.length / 2;
                mDrawX = mItemLeft[chooseResult(mRealX)];
                return;
            }
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 14 dp at density 2.625 gives 36.75
     * + 0.5, so 37. A null context treats dp as pixels.
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
