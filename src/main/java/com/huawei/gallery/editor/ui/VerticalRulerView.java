/*
 * Renders a vertical tick ruler that is dragged up and down to pick a value, which it reports
 * through mRotateChangeListener as an angle. initLayoutParam sizes the view to hold one tick per
 * line in the display range. onMeasure works out which line sits at the view's centre, and
 * drawRuler paints ticks and labels at LINE_MARGIN spacing. Drags scroll the content through the
 * inherited scroller, updateMiddleLineDegree converts the scroller's position back into the
 * centred line value mCountLine, and lift settles the scroller so that value stays inside the user
 * range.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryUtils;

public class VerticalRulerView extends BaseRulerView {

    public VerticalRulerView(Context context) {
        super(context);
    }

    public VerticalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayoutParam() {
        // The height gives LINE_MARGIN pixels per line across the display range; the width is the
        // fixed ruler thickness.
        mTotalHeight = (mDisplayRulerEnd - mDisplayRulerStart) * LINE_MARGIN;
        mTotalWidth = RULER_VIEW_HEIGHT;
        setLayoutParams(
                new ViewGroup.MarginLayoutParams(mTotalWidth, mTotalHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is capped at the ruler thickness, while height follows the parent's spec.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(mTotalWidth, View.MeasureSpec.AT_MOST),
                heightMeasureSpec);
        mRulerViewRange = getMeasuredHeight();
        // Both values name the line at the view's vertical centre: half the visible height counted
        // in lines, offset by the first line. For example, a 400 px view with 10 px spacing and a
        // start of -45 gives 20 lines down, which is line -25.
        mTempScrollLine = mRulerViewRange / LINE_MARGIN / 2.0f + mDisplayRulerStart;
        mMidLine = mRulerViewRange / LINE_MARGIN / 2.0f + mDisplayRulerStart;
    }

    @Override
    protected void drawRuler(Canvas canvas, Paint paint) {
        paint.setTextSize(mNumberTextSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(GalleryUtils.dpToPixel(1));
        int startLine = mDisplayRulerStart;
        // Ticks run leftward from a point just inside the right edge, so all ticks share their
        // right end.
        int startX = mTotalWidth - SHORT_LINE_TO_BOTTOM_LENGTH;

        for (int i = 0; i <= mDisplayRulerEnd - mDisplayRulerStart; i++) {
            // Every tenth line gets a long tick and a label. The label counter starts at
            // mDisplayRulerStart and rises by 10, so each label matches the line beside it.
            if (i % 10 == 0) {
                canvas.drawLine(startX, i * LINE_MARGIN, startX - TEN_LINE_LENGTH, i * LINE_MARGIN,
                        paint);
                // The label sits left of the long tick, and adding a third of the text size to y
                // roughly centres the digits on the tick line.
                canvas.drawText(String.valueOf(startLine), startX - TEN_LINE_LENGTH
                        - TEN_LINE_TO_NUMBER_LENGTH - mNumberTextSize,
                        i * LINE_MARGIN + paint.getTextSize() / 3.0f,
                        paint);
                startLine += 10;
            } else {
                canvas.drawLine(startX, i * LINE_MARGIN, startX - SHORT_LINE_LENGTH, i * LINE_MARGIN,
                        paint);
            }
        }
    }

    @Override
    protected void updateMiddleLineDegree(Canvas canvas, Paint paint) {
        // This is the inverse of the ACTION_UP calculation: the scroller's final y in lines, plus
        // half the view height in lines, plus the first line gives the line now at the centre.
        float midLine = mRulerViewRange / (1.0f * LINE_MARGIN) / 2;
        mCountLine = mScroller.getFinalY() * 1.0f / (LINE_MARGIN * 1.0f) + midLine
                + mDisplayRulerStart;
    }

    @Override
    public void scrollToLine(float line) {
        // Targets outside the user range are ignored; otherwise the distance from the current
        // centred line is converted to pixels.
        if (line < mUserScrollStart) {
            return;
        }
        if (line > mUserScrollEnd) {
            return;
        }
        smoothScrollBy(0, (int) ((line - mCountLine) * LINE_MARGIN));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mScrollLastX stores the previous y coordinate for this view.
        int current = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mScrollLastX = current;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A positive offset means the finger moved up, which scrolls toward higher lines.
                int offset = mScrollLastX - current;
                // If the centred line is heading toward a bound it has already reached and the
                // drag keeps pushing that way, the event goes to the superclass instead of
                // scrolling further.
                if (mCountLine - mTempScrollLine < 0 && mCountLine <= mUserScrollStart
                        && offset <= 0) {
                    return super.onTouchEvent(event);
                }
                if (mCountLine - mTempScrollLine > 0 && mCountLine >= mUserScrollEnd
                        && offset >= 0) {
                    return super.onTouchEvent(event);
                }
                smoothScrollBy(0, offset);
                mScrollLastX = current;
                // force the view to redraw itself
                postInvalidate();
                // Recording the line after each step lets the next move tell which direction the
                // ruler is heading.
                mTempScrollLine = mCountLine;
                if (mRotateChangeListener != null) {
                    mRotateChangeListener.onAngleChanged(mCountLine);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // clamp to the user scroll range before settling the scroller
                if (mCountLine < mUserScrollStart) {
                    mCountLine = mUserScrollStart;
                }
                if (mCountLine > mUserScrollEnd) {
                    mCountLine = mUserScrollEnd;
                }
                // The settling target is the clamped line's distance from mMidLine in pixels, so
                // the scroller comes to rest with that line at the centre.
                int finalY = (int) ((mCountLine - mMidLine) * LINE_MARGIN);
                mScroller.setFinalY(finalY);
                postInvalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
