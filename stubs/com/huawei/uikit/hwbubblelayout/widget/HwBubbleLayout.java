/*
 * Stand-in for the UI kit's HwBubbleLayout (com.huawei.uikit.hwbubblelayout.widget): a
 * FrameLayout drawn as a rounded bubble with an arrow on its top or bottom edge.
 */

package com.huawei.uikit.hwbubblelayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A bubble around its children. The arrow stands on the top or bottom edge, counted from the
 * start (location 1) or the end (location 2) by the arrow position.
 */
public class HwBubbleLayout extends FrameLayout {
    /**
     * Edge of the bubble that carries the arrow.
     */
    public enum ArrowDirection {
        TOP,
        BOTTOM
    }

    private static final int START = 1;
    private static final int END = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mArrowWidth;
    private final int mArrowHeight;
    private final int mBubbleRadius;
    private ArrowDirection mArrowDirection = ArrowDirection.TOP;
    private int mArrowStartLocation = START;
    private int mArrowPosition;

    public HwBubbleLayout(Context context) {
        this(context, null);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mArrowWidth = (int) (16 * density);
        mArrowHeight = (int) (8 * density);
        mBubbleRadius = (int) (16 * density);
        mArrowPosition = mBubbleRadius;
        mPaint.setColor(Color.rgb(0x25, 0x6F, 0xFF));
        setWillNotDraw(false);
        updateArrowPadding();
    }

    public int getBubbleRadius() {
        return mBubbleRadius;
    }

    public void setArrowDirection(ArrowDirection direction) {
        mArrowDirection = direction == null ? ArrowDirection.TOP : direction;
        updateArrowPadding();
        invalidate();
    }

    /**
     * 1 counts the arrow position from the start edge, 2 from the end edge.
     */
    public void setArrowStartLocation(int location) {
        mArrowStartLocation = location == END ? END : START;
        invalidate();
    }

    /**
     * Distance of the arrow from the rounded corner on its side.
     */
    public void setArrowPosition(int position) {
        mArrowPosition = Math.max(0, position) + mBubbleRadius;
        invalidate();
    }

    private void updateArrowPadding() {
        int top = mArrowDirection == ArrowDirection.TOP ? mArrowHeight : 0;
        int bottom = mArrowDirection == ArrowDirection.BOTTOM ? mArrowHeight : 0;
        super.setPadding(getPaddingLeft(), Math.max(getPaddingTop(), top), getPaddingRight(),
                Math.max(getPaddingBottom(), bottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        boolean isTop = mArrowDirection == ArrowDirection.TOP;
        RectF body = new RectF(0, isTop ? mArrowHeight : 0, width, isTop ? height : height - mArrowHeight);
        boolean fromStart = (mArrowStartLocation == START) != (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
        int arrowLeft = fromStart ? mArrowPosition : width - mArrowPosition - mArrowWidth;
        arrowLeft = Math.max(0, Math.min(arrowLeft, width - mArrowWidth));
        mPath.reset();
        mPath.addRoundRect(body, mBubbleRadius, mBubbleRadius, Path.Direction.CW);
        float edge = isTop ? body.top : body.bottom;
        float tip = isTop ? 0 : height;
        mPath.moveTo(arrowLeft, edge);
        mPath.lineTo(arrowLeft + mArrowWidth / 2f, tip);
        mPath.lineTo(arrowLeft + mArrowWidth, edge);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
