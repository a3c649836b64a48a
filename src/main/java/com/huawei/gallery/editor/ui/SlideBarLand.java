/*
 * Draws and drives a vertical slider for the landscape editor: a column of snap points, a ring
 * marking the current level, and a level label beside the ring. drawPoint lays out the points and
 * records their y positions in mPointPosition. getCenterPosition and updateLevel(float) both snap
 * to those recorded positions, so drawPoint must run before either is used. Touches become levels
 * through updateLevel, and onSizeChanged rescales the layout coordinates when the view's size
 * differs from the 54 by 300 dp defaults.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.editor.utils.EditorUtils;

public class SlideBarLand extends SlideBar implements GestureDetector.OnGestureListener {
    private static final int LEFT_OR_RIGHT_PADDING = GalleryUtils.dpToPixel(24);

    // these parameters below are used to layout slide bar
    private float mWidth = GalleryUtils.dpToPixel(54.0f);
    private float mHeight = GalleryUtils.dpToPixel(300.0f);
    /**
     * The first and last snap points sit one padding plus one end-point radius inside the top and
     * bottom edges, so the end circles stay inside the bar.
     */
    private float mPointStartY = LEFT_OR_RIGHT_PADDING + SPECIAL_POINT_RADIUS;
    private float mPointEndY = mHeight - LEFT_OR_RIGHT_PADDING - SPECIAL_POINT_RADIUS;
    /**
     * The point column sits 24 dp in from the right edge, and the label column sits a further 24
     * dp to its left.
     */
    private float mPointX = mWidth - GalleryUtils.dpToPixel(24.0f);
    private float mTextX = mPointX - GalleryUtils.dpToPixel(24.0f);
    private float mPointGap = GalleryUtils.dpToPixel(4.0f);
    private float mTextGap = GalleryUtils.dpToPixel(5.0f);

    public SlideBarLand(Context context) {
        super(context);
    }

    public SlideBarLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!EditorUtils.isAlmostEquals(w, mWidth)
                || !EditorUtils.isAlmostEquals(h, mHeight)) {
            // Each coordinate is scaled by the ratio of new size to old size, x by width and y by
            // height; if the height doubles, mPointStartY and mPointEndY double too. Width and
            // height are assigned last because the ratios above divide by the old values.
            mPointX = mPointX / mWidth * w;
            mTextX = mTextX / mWidth * w;
            mPointGap = mPointGap / mHeight * h;
            mPointStartY = mPointStartY / mHeight * h;
            mPointEndY = mPointEndY / mHeight * h;
            mWidth = w;
            mHeight = h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }
        // Only the vertical coordinate matters because the bar runs top to bottom. A press jumps
        // straight to the nearest level. Each move event reports tracking start and the pressed
        // state again before updating, and lift or cancel clears both.
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateLevel(y);
                break;
            case MotionEvent.ACTION_MOVE:
                onSlideBarChangeListener.onStartTrackingTouch(this);
                changePressedState(true);
                updateLevel(y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changePressedState(false);
                onSlideBarChangeListener.onStopTrackingTouch(this);
                break;

            default:
                break;
        }

        // use to recognize click gesture
        mDetector.onTouchEvent(event);
        // performClick runs for every event, not only for taps, and returning true keeps the rest
        // of the gesture coming to this view.
        performClick();

        return true;
    }

    @Override
    public void drawPoint(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // The list is rebuilt on every draw in top-to-bottom order, so its entries stay sorted for
        // the snapping searches in getCenterPosition and updateLevel.
        mPointPosition.clear();
        mPointPosition.add(mPointStartY);

        initPaint();
        canvas.drawCircle(mPointX, mPointEndY, SPECIAL_POINT_RADIUS, mPaint);
        canvas.drawCircle(mPointX, mPointStartY, SPECIAL_POINT_RADIUS, mPaint);

        int totalLevel;
        int numDecorativePoint;
        // Adjust mode gives 21 evenly spaced levels with no dots between them; the other mode
        // gives 11 levels with three fainter decorative dots in each gap.
        if (mMode == Mode.ADJUST_MODE) {
            totalLevel = 21;
            numDecorativePoint = 0;
        } else {
            totalLevel = 11;
            numDecorativePoint = 3;
        }

        float decorativeDivider = (mPointEndY - mPointStartY) / (totalLevel - 1);
        float delta = 0;
        if (numDecorativePoint != 0) {
            // With decorative dots, each gap is split into numDecorativePoint + 1 steps. For 11
            // levels over a 200 px span the gap is 20 px and delta is 5 px, so the dots land at 5,
            // 10 and 15 px and the level point at 20 px.
            delta = decorativeDivider / (numDecorativePoint + 1);
        }

        float currentMovePos = mPointStartY;
        for (int i = 1; i < totalLevel; i++) {
            for (int j = 1; j <= numDecorativePoint; j++) {
                currentMovePos += delta;
                mPaint.setAlpha(ALPHA_DECORATIVE);
                canvas.drawCircle(mPointX, currentMovePos, CIRCLE_STROKE_WIDTH / 2.0f, mPaint);
            }

            // The level point in the last gap is skipped because the end point is drawn and
            // recorded separately, which leaves totalLevel recorded positions in all: 21 or 11.
            if (i < totalLevel - 1) {
                mPaint.setAlpha(ALPHA_NORMAL);
                if (numDecorativePoint > 0) {
                    currentMovePos += delta;
                } else {
                    currentMovePos += decorativeDivider;
                }
                canvas.drawCircle(mPointX, currentMovePos, CIRCLE_STROKE_WIDTH / 2.0f, mPaint);
                mPointPosition.add(currentMovePos);
            }
        }
        mPointPosition.add(mPointEndY);
    }

    @Override
    public void drawCircle(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // The marker is placed at the snapped position rather than the raw level position, so it
        // sits on one of the drawn points; selection enlarges both the filled dot and the outline
        // ring.
        float pos = getCenterPosition();

        initPaint();
        float radius = SPECIAL_POINT_RADIUS;
        if (mIsSelected) {
            radius = CENTER_POINT_SELECTED_RADIUS;
        }
        canvas.drawCircle(mPointX, pos, radius, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CIRCLE_STROKE_WIDTH);
        if (mIsSelected) {
            canvas.drawCircle(mPointX, pos, CIRCLE_SELECTED_RADIUS, mPaint);
        } else {
            canvas.drawCircle(mPointX, pos, CIRCLE_RADIUS, mPaint);
        }
    }

    @Override
    public void drawText(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        if (mIsSelected) {
            return;
        }

        String text;
        if (mMode == Mode.ADJUST_MODE) {
            // Adjust mode shows the level offset by 10, so level 3 reads -7 and level 10 reads 0.
            text = String.valueOf(mLevel - 10);
        } else {
            text = String.valueOf(mLevel);
        }

        initPaint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(SUBTITLE1_TEXT_SIZE);
        float pos = getCenterPosition();

        // The label is centred horizontally on mTextX, and its baseline is dropped by mTextGap so
        // the text lines up with the marker.
        canvas.drawText(text, mTextX, pos + mTextGap, mPaint);
    }

    @Override
    public float getCenterPosition() {
        // Maps mLevel linearly onto the span, then snaps to the nearest recorded point. A tie goes
        // to the upper point because the comparison is strict, and values past either end clamp to
        // the first or last point.
        float centerY = mPointStartY + mLevel * 1.0f
                / mWholeLevel * (mPointEndY - mPointStartY);
        if (centerY <= mPointPosition.get(0)) {
            return mPointPosition.get(0);
        }
        int size = mPointPosition.size();
        if ( centerY >= mPointPosition.get(size - 1)) {
            return mPointPosition.get(size - 1);
        }
        float leftRef = mPointPosition.get(0);
        for ( float rightRef : mPointPosition) {
            if (centerY >= leftRef && centerY <= rightRef) {
                return centerY - leftRef > rightRef - centerY ? rightRef : leftRef;
            }
            leftRef = rightRef;
        }
        return -1;
    }

    @Override
    public void updateLevel(float y) {
        // Recorded positions are positive, so -1 marks that no gap has matched yet.
        float targetRef = -1;
        if (mPointPosition.size() <= 0) {
            return;
        }

        float leftRef = mPointPosition.get(0);
        if (y < leftRef) {
            // leftRef is used as targetRef
            targetRef = leftRef;
        } else {
            for ( float rightRef : mPointPosition) {
                if (y >= leftRef && y <= rightRef) {
                    targetRef = y - leftRef > rightRef - y ? rightRef : leftRef;
                    break;
                }
                leftRef = rightRef;
            }
            // No gap matched, which means y lies below the last point, so the touch clamps to the
            // bottom end.
            if (targetRef < 0) {
                targetRef = mPointPosition.get(mPointPosition.size() - 1);
            }
        }

        // The snapped y is turned back into a level by its fraction of the span; with mWholeLevel
        // of 20, a point halfway down gives round(0.5 * 20) = 10.
        int level = Math.round((targetRef - mPointStartY)/(mPointEndY - mPointStartY)*mWholeLevel);
        updateLevel(level);
    }
}
