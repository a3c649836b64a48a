/*
 * A custom seek bar that draws a row of dots, a ring marker over the current level and a level
 * number, and turns touches into integer levels snapped to the drawn dots. Each onDraw call
 * rebuilds mPointPosition in drawPoint; drawCircle and drawText then place the marker through
 * getCenterPosition, which reads that list. A touch x goes through updateLevel(float), which snaps
 * it to the nearest recorded dot and converts it to a level, then through updateLevel(int), which
 * clamps it, notifies the listener and redraws. setMode picks the level range and starting level.
 * The listener is called without a null check, so it must be registered before any touch or level
 * change.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.editor.utils.EditorUtils;

import java.util.ArrayList;

/**
 * Implements OnGestureListener only to catch long presses, which set the pressed state; the other
 * callbacks do nothing and return false.
 */
public class SlideBar extends AppCompatSeekBar implements GestureDetector.OnGestureListener {
    /**
     * Each radius is half of a diameter given in dp.
     */
    protected static final float CENTER_POINT_SELECTED_RADIUS = GalleryUtils.dpToPixel(5.0f) / 2.0f;
    protected static final float SPECIAL_POINT_RADIUS = GalleryUtils.dpToPixel(3.0f) / 2.0f;
    protected static final float CIRCLE_RADIUS = GalleryUtils.dpToPixel(24.0f) / 2.0f;
    protected static final float CIRCLE_SELECTED_RADIUS = GalleryUtils.dpToPixel(36.0f) / 2.0f;
    protected static final float CIRCLE_STROKE_WIDTH = GalleryUtils.dpToPixel(1.5f);
    /**
     * 229.5 rounds to 230, about 90% of 255; ALPHA_DECORATIVE is 51, 20% of 255.
     */
    protected static final int ALPHA_NORMAL = Math.round(229.5f);
    protected static final int ALPHA_DECORATIVE = Math.round(51.0f);
    /**
     * Normal and sharpen modes draw 11 selectable dots with 3 faint dots in each gap; adjust mode
     * draws 21 selectable dots and no faint ones.
     */
    protected static final int DECORATIVE_POINT_NUM = 3;
    protected static final int NORMAL_VALID_POINT_NUM = 11;
    protected static final int ADJUST_VALID_POINT_NUM = 21;
    protected static final int LEFT_OR_RIGHT_PADDING = GalleryUtils.dpToPixel(24);
    protected static final int SUBTITLE1_TEXT_SIZE = GalleryUtils.dpToPixel(12);
    /**
     * Levels run from 0 to 10 in normal and sharpen modes and from 0 to 20 in adjust mode.
     */
    protected static final int MAX_LEVEL = 10;
    public OnSlideBarChangeListener onSlideBarChangeListener;
    protected Context mContext;
    protected Mode mMode = Mode.NORMAL_MODE;
    protected int mColor = Color.WHITE;
    /**
     * Design-size defaults, rescaled by onSizeChanged: the dot row sits 24dp above the bottom and
     * the text 20dp above the dots.
     */
    protected float mWidth = GalleryUtils.dpToPixel(300.0f);
    protected float mHeight = GalleryUtils.dpToPixel(54.0f);
    protected float mPointY = mHeight - GalleryUtils.dpToPixel(24.0f);
    protected float mTextY = mPointY - GalleryUtils.dpToPixel(20.0f);
    protected float mPointGap = GalleryUtils.dpToPixel(4.0f);
    protected float mPointStartX;
    protected float mPointEndX;
    protected Paint mPaint;
    /**
     * X positions of the selectable dots from left to right, refilled by drawPoint; it stays empty
     * until the first draw.
     */
    protected ArrayList<Float> mPointPosition;
    protected int mLevel;
    /**
     * Upper bound of mLevel, which is kept within 0..mWholeLevel.
     */
    protected int mWholeLevel;
    protected boolean mIsSelected;
    GestureDetector mDetector;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the default 300dp width, the first dot is at 25.5dp and the last at 274.5dp.
        mPointStartX = LEFT_OR_RIGHT_PADDING + SPECIAL_POINT_RADIUS;
        mPointEndX = mWidth - LEFT_OR_RIGHT_PADDING - SPECIAL_POINT_RADIUS;
        mPaint = new Paint();
        mPointPosition = new ArrayList<>();
        // Starts at the middle level, 5 of 10.
        mLevel = MAX_LEVEL / 2;
        mWholeLevel = MAX_LEVEL;

        mIsSelected = false;
        mDetector = new GestureDetector(this);
        mContext = context;

        // Runs after mContext is assigned, because initParam reads the theme from it.
        initParam();
    }

    public SlideBar(Context context) {
        this(context, null);
        mContext = context;
    }

    public void setOnSlideBarChangeListener(
            OnSlideBarChangeListener onSlideBarChangeListener) {
        this.onSlideBarChangeListener = onSlideBarChangeListener;
    }

    private void initParam() {
        TypedValue themeColor = new TypedValue();
        // Resolves the theme's colorPrimaryDark attribute to a resource id, then loads that color
        // as the paint color for every element.
        mContext.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark,
                themeColor, true);
        mColor = getResources().getColor(
                themeColor.resourceId, mContext.getTheme());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Each coordinate is scaled by the ratio of new to old size, so a start x at 25.5 of a 300
        // width becomes 51 when the width becomes 600.
        if (!EditorUtils.isAlmostEquals(width, mWidth)
                || !EditorUtils.isAlmostEquals(height, mHeight)) {
            mPointY = mPointY / mHeight * height;
            mTextY = mTextY / mHeight * height;
            mPointGap = mPointGap / mWidth * width;
            mPointStartX = mPointStartX / mWidth * width;
            mPointEndX = mPointEndX / mWidth * width;
            // Width and height are stored last because the scaling above divides by the old
            // values.
            mWidth = width;
            mHeight = height;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }
        float eventX = event.getX();
        switch (event.getAction()) {
            // A press snaps the level at once; the pressed look only starts once the finger moves.
            case MotionEvent.ACTION_DOWN: {
                updateLevel(eventX);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // This is called on every move event, not once per drag.
                onSlideBarChangeListener.onStartTrackingTouch(this);
                changePressedState(true);
                updateLevel(eventX);
                break;
            }
            // Lifting or cancelling always clears the pressed state, including one set by a long
            // press.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                changePressedState(false);
                onSlideBarChangeListener.onStopTrackingTouch(this);
                break;
            }
            default: {
                break;
            }
        }
        // Every event is fed to the detector so that onLongPress can fire.
        mDetector.onTouchEvent(event);
        performClick();
        // Always consumes the event, so the superclass seek bar handling never runs.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        changePressedState(true);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    protected void changePressedState(boolean isSelected) {
        // The listener is told and the view redrawn only when the state actually flips.
        if (mIsSelected != isSelected) {
            mIsSelected = isSelected;
            onSlideBarChangeListener.longPressedStateChanged(mIsSelected);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawPoint must run first, because the later two calls read the dot positions it records.
        drawPoint(canvas);
        drawCircle(canvas);
        drawText(canvas);
    }

    // Draws the valid (selectable) points and the decorative points between them,
    // and records the positions of the valid points.
    public void drawPoint(Canvas canvas) {
        if (null == canvas) {
            return;
        }
        // Cleared on each draw so the list follows the current size and mode.
        mPointPosition.clear();
        mPointPosition.add(mPointStartX);
        initPaint();
        canvas.drawCircle(mPointEndX, mPointY, SPECIAL_POINT_RADIUS, mPaint);
        canvas.drawCircle(mPointStartX, mPointY, SPECIAL_POINT_RADIUS, mPaint);
        int validPointNum = NORMAL_VALID_POINT_NUM;
        int decorativePointNum = DECORATIVE_POINT_NUM;
        if (mMode == Mode.ADJUST_MODE) {
            validPointNum = ADJUST_VALID_POINT_NUM;
            decorativePointNum = 0;
        }
        // Default normal mode: span 274.5 - 25.5 = 249, so xGap is 24.9 and each of the 3 faint
        // dots is 24.9 / 4 = 6.225 apart.
        float xGap = (mPointEndX - mPointStartX) / (validPointNum - 1);
        float decorativeGap = 0;
        if (decorativePointNum != 0) {
            decorativeGap = xGap / (decorativePointNum + 1);
        }
        float currentX = mPointStartX;
        // Each pass covers one gap: it draws the faint dots, then steps one more small gap to the
        // next selectable dot; the last gap's dot is skipped because the end x is added after the
        // loop, so the list holds exactly validPointNum entries.
        for (int validIndex = 1;
                validIndex < validPointNum; validIndex++) {
            for (int decorativeIndex = 1;
                    decorativeIndex <= decorativePointNum; decorativeIndex++) {
                currentX += decorativeGap;
                mPaint.setAlpha(ALPHA_DECORATIVE);
                canvas.drawCircle(currentX, mPointY, CIRCLE_STROKE_WIDTH / 2.0f, mPaint);
            }
            if (validIndex < validPointNum - 1) {
                mPaint.setAlpha(ALPHA_NORMAL);
                if (decorativePointNum > 0) {
                    currentX += decorativeGap;
                } else {
                    // With no faint dots the small gap is zero, so the step is a full gap.
                    currentX += xGap;
                }
                canvas.drawCircle(currentX, mPointY, CIRCLE_STROKE_WIDTH / 2.0f, mPaint);
                mPointPosition.add(currentX);
            }
        }
        mPointPosition.add(mPointEndX);
    }

    public void drawCircle(Canvas canvas) {
        if (null == canvas) {
            return;
        }
        float centerPosition = getCenterPosition();
        initPaint();
        // The filled center dot grows from 1.5dp to 2.5dp in radius while pressed, and the ring
        // from 12dp to 18dp.
        float pointRadius = SPECIAL_POINT_RADIUS;
        if (mIsSelected) {
            pointRadius = CENTER_POINT_SELECTED_RADIUS;
        }
        canvas.drawCircle(centerPosition, mPointY, pointRadius, mPaint);
        // Style and stroke width are set after the filled dot so that only the ring is drawn as an
        // outline.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CIRCLE_STROKE_WIDTH);
        if (mIsSelected) {
            canvas.drawCircle(centerPosition, mPointY, CIRCLE_SELECTED_RADIUS, mPaint);
        } else {
            canvas.drawCircle(centerPosition, mPointY, CIRCLE_RADIUS, mPaint);
        }
    }

    public void drawText(Canvas canvas) {
        if (null == canvas) {
            return;
        }
        // The level number is hidden while pressed.
        if (mIsSelected) {
            return;
        }
        int showLevel = mLevel;
        if (mMode == Mode.ADJUST_MODE) {
            // Adjust mode shows levels 0..20 as -10..10, so the middle reads 0.
            showLevel = showLevel - (MAX_LEVEL);
        }
        String showText = String.valueOf(showLevel);
        initPaint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(SUBTITLE1_TEXT_SIZE);
        canvas.drawText(showText, getCenterPosition(), mTextY, mPaint);
    }

    public void initPaint() {
        // Reset drops the stroke, alignment and text size left by earlier draw steps.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setAlpha(ALPHA_NORMAL);
    }

    // Returns the valid point nearest to the position of the current level.
    public float getCenterPosition() {
        // Level 5 of 10 gives a ratio of 0.5, which lands on the middle dot; this needs drawPoint
        // to have filled the list.
        float levelRatio = mLevel * 1.0f / mWholeLevel;
        float xGap = mPointEndX - mPointStartX;
        float result = mPointStartX + levelRatio * xGap;
        if (result <= mPointPosition.get(0)) {
            return mPointPosition.get(0);
        } else if (result >= mPointPosition.get(mPointPosition.size() - 1)) {
            return mPointPosition.get(mPointPosition.size() - 1);
        }
        float leftPosition = mPointPosition.get(0);
        float rightPosition;
        for (Float pos : mPointPosition) {
            rightPosition = pos;
            if (result >= leftPosition && result <= rightPosition) {
                // A tie goes to the left dot.
                if (result - leftPosition <= rightPosition - result) {
                    return leftPosition;
                } else {
                    return rightPosition;
                }
            }
            leftPosition = rightPosition;
        }
        return -1;
    }

    // Snaps the touched x position to the nearest valid point and updates the level.
    public void updateLevel(float result) {
        int point = mPointPosition.size();
        // Touches before the first draw are ignored, because there are no dots to snap to.
        if (point <= 0) {
            return;
        }
        float resultPosition = -1;
        float leftPosition = mPointPosition.get(0);
        // A touch left of the first dot snaps to it; one right of the last dot matches no gap,
        // leaves the sentinel -1, and snaps to the last dot, since every dot x is positive.
        if (result < leftPosition) {
            resultPosition = leftPosition;
        } else {
            float rightPosition;
            for (Float pos : mPointPosition) {
                rightPosition = pos;
                if (result >= leftPosition && result <= rightPosition) {
                    if (result - leftPosition <= rightPosition - result) {
                        resultPosition = leftPosition;
                        break;
                    } else {
                        resultPosition = rightPosition;
                        break;
                    }
                }
                leftPosition = rightPosition;
            }
            if (resultPosition < 0) {
                resultPosition = mPointPosition.get(point - 1);
            }
        }
        // The snapped x maps back to a level: in the default normal layout, x = 25.5 + 3 * 24.9
        // gives 74.7 / 249 * 10 = 3; rounding absorbs float error.
        updateLevel(Math.round((resultPosition - mPointStartX)
                / (mPointEndX - mPointStartX) * mWholeLevel));
    }

    /**
     * Clamps to 0..mWholeLevel, so 25 in normal mode becomes 10 and -3 becomes 0; the listener and
     * redraw fire only when the level changes.
     */
    public void updateLevel(int levelParam) {
        int temp = mLevel;
        mLevel = levelParam;
        if (levelParam <= 0) {
            mLevel = 0;
        }
        if (mLevel >= mWholeLevel) {
            mLevel = mWholeLevel;
        }
        if (temp != mLevel) {
            onSlideBarChangeListener.onProgressChanged(this);
            invalidate();
        }
    }

    public void setMode(Mode mode) {
        // Changing mode resets the level without notifying the listener.
        mMode = mode;
        switch (mMode) {
            case NORMAL_MODE: {
                mWholeLevel = MAX_LEVEL;
                mLevel = mWholeLevel / 2;
                break;
            }
            case ADJUST_MODE: {
                mWholeLevel = MAX_LEVEL * 2;
                mLevel = mWholeLevel / 2;
                break;
            }
            case SHARPEN_MODE: {
                mWholeLevel = MAX_LEVEL;
                mLevel = 0;
                break;
            }
            default: {
                break;
            }
        }
        invalidate();
    }

    public Mode getMode() {
        return mMode;
    }

    @Override
    public int getMax() {
        return mWholeLevel;
    }

    @Override
    public void setProgress(int progress) {
        updateLevel(progress);
    }

    @Override
    public int getProgress() {
        return mLevel;
    }

    public enum Mode {
        ADJUST_MODE,
        SHARPEN_MODE,
        NORMAL_MODE
    }

    /**
     * Callbacks for level changes, drag start and end, and the pressed state from a drag or long
     * press.
     */
    public interface OnSlideBarChangeListener {
        void onProgressChanged(SlideBar slideBar);

        void onStartTrackingTouch(SlideBar slideBar);

        void onStopTrackingTouch(SlideBar slideBar);

        void longPressedStateChanged(boolean isSelected);
    }
}
