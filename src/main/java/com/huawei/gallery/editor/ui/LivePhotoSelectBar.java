/*
 * Shows a horizontal strip of frame thumbnails supplied by a CommonAiProducerAdapter and lets the
 * user tap or drag to pick one, drawing a square highlight box over the chosen item. initialize
 * must run before loadLivePhotoSelectBar, which reads the adapter's selected position to place the
 * box and then builds one child view per adapter item. Touch handling turns an x coordinate into
 * an item index, writes it back to the adapter and reports start, changing and end events to the
 * listener. The box centre is kept in mDrawStartX, which touch events and animator updates write
 * and dispatchDraw reads on every redraw.
 */
package com.huawei.gallery.editor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.editor.category.CommonAiProducerAdapter;
import com.huawei.gallery.editor.utils.EditorConstant;
import com.huawei.gallery.util.ColorfulUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.VibratorHelper;

public class LivePhotoSelectBar extends LinearLayout {
    private static final int CONSTANT_TWO = 2;

    private static final int DURATION = 300;

    /**
     * Number of slots assumed by hit-testing and box clamping; touch positions are clamped to 0..8
     * whatever the adapter count is.
     */
    private static final int FRAME_SIZE = 9;

    /**
     * Compared with raw pixel distances, not dp.
     */
    private static final int TOUCH_SLOP = 5;

    public static final int SUB_MENU_HEIGHT_DP = 48;

    public static final int SUB_MENU_WIDTH_DP = 36;

    public static final int MARGIN_GAP_DP = 24;

    public static final int SUB_MENU_HEIGHT = GalleryUtils.dpToPixel(SUB_MENU_HEIGHT_DP);

    public static final int SUB_MENU_WIDTH = GalleryUtils.dpToPixel(SUB_MENU_WIDTH_DP);

    public static final int MARGIN_GAP = GalleryUtils.dpToPixel(MARGIN_GAP_DP);

    private CommonAiProducerAdapter mAdapter;

    private OnFrameChangedListener mOnFrameChangedListener;

    private int mStartX;

    private int mTouchX;

    /**
     * Centre x of the highlight box in view pixels.
     */
    private int mDrawStartX;

    public interface OnFrameChangedListener {
        void onFrameChangedStart();

        void onFrameChangedEnd(int position);

        void onFrameChanging(int position);
    }

    public LivePhotoSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(CommonAiProducerAdapter adapter, OnFrameChangedListener listener) {
        this.mOnFrameChangedListener = listener;
        this.mAdapter = adapter;
        if (this.mAdapter == null) {
        }
    }

    /**
     * load selectBar
     */
    public void loadLivePhotoSelectBar() {
        // Only in landscape, and only when the params are LinearLayout.LayoutParams so that a
        // margin can be set.
        if(!LayoutHelper.isPort(this.getContext()) && getLayoutParams() instanceof LayoutParams) {
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            int notchHeight = NotchScreenManager.getInstance().getNotchHeight();
            int defaultNavigationBarHeight = 0;
            int toolBarHeight = EditorConstant.TOOL_BAR_HEIGHT_PORT + EditorConstant.TOOL_BAR_HEIGHT_PORT;
            // Half of the screen height left after the toolbar heights and notch, less MARGIN_GAP
            // and half the nine-item strip; with 36 dp items the strip is 324 dp, so 162 dp is
            // subtracted. Results below MARGIN_GAP are raised to MARGIN_GAP.
            int end = ((LayoutHelper.getScreenHeight() - toolBarHeight - notchHeight) / CONSTANT_TWO
                    - MARGIN_GAP - (SUB_MENU_WIDTH * FRAME_SIZE) / CONSTANT_TWO);
            if(end >= MARGIN_GAP) {
                defaultNavigationBarHeight = end;
            } else {
                defaultNavigationBarHeight = MARGIN_GAP;
            }
            layoutParams.setMarginEnd(defaultNavigationBarHeight);
            setLayoutParams(layoutParams);
            invalidate();
        }
        // mAdapter is dereferenced here, so initialize must have been given a non-null adapter
        // first.
        mDrawStartX = getSelectedBoxPositionX(mAdapter.getSelectedFramePosition());
        fillContent();
    }

    private void fillContent() {
        if (mAdapter == null) {
            return;
        }

        mAdapter.setContainer(this);
        mAdapter.setItemWidth(SUB_MENU_WIDTH);
        mAdapter.setItemHeight(SUB_MENU_HEIGHT);
        // Clearing first keeps repeated loads from stacking duplicate items; each view is
        // requested with a null convertView.
        this.removeAllViews();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = mAdapter.getView(i, null, this);
            addView(view, i);
        }
        setGravity(Gravity.CENTER);
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go elsewhere, so this view receives nothing more of that
        // gesture.
        if (mAdapter == null || !mAdapter.getIsScrollClickable()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = (int) event.getX();
                mStartX = mTouchX;
                // On down the box jumps to the tapped slot's centre; if that differs from the
                // adapter's selection, the animation then moves it from the old slot.
                int position = getPositionByTouchX(mStartX);
                mDrawStartX = getSelectedBoxPositionX(position);
                if (mOnFrameChangedListener != null) {
                    mOnFrameChangedListener.onFrameChangedStart();
                }
                int selectedPosition = mAdapter.getSelectedFramePosition();
                if (selectedPosition != position) {
                    springBackAnimation(getSelectedBoxPositionX(selectedPosition), mDrawStartX);
                }
                refreshPreview(position);
                break;
            case MotionEvent.ACTION_MOVE:
                mTouchX = (int) event.getX();
                // Movement is measured from the down point, so small jitter neither moves the box
                // nor changes the selection.
                if (Math.abs(mTouchX - mStartX) > TOUCH_SLOP) {
                    mDrawStartX = mTouchX;
                    invalidate();
                    refreshPreview(getPositionByTouchX(mTouchX));
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchX = (int) event.getX();
                // The slot under the finger at release becomes the selection; after a drag the box
                // animates from the finger x back to that slot's centre.
                int currentPosition = getPositionByTouchX(mTouchX);
                if (mOnFrameChangedListener != null) {
                    mAdapter.setSelectedFramePosition(currentPosition);
                    mOnFrameChangedListener.onFrameChangedEnd(currentPosition);
                }
                if (Math.abs(mTouchX - mStartX) > TOUCH_SLOP) {
                    mDrawStartX = mTouchX;
                    springBackAnimation(mDrawStartX, getSelectedBoxPositionX(currentPosition));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private int getSelectedBoxPositionX(int position) {
        // Centre of a slot, e.g. position 2 gives 2W + W/2 for item width W.
        return position * SUB_MENU_WIDTH + SUB_MENU_WIDTH / CONSTANT_TWO;
    }

    private int getPositionByTouchX(int touchX) {
        int position;
        // Integer division truncates toward zero, so any x from 0 up to W-1, and small negative
        // values, give 0; x of 9W or more is clamped to 8.
        position = touchX / SUB_MENU_WIDTH;
        if (position < 0) {
            position = 0;
        }
        if (position > FRAME_SIZE - 1) {
            position = FRAME_SIZE - 1;
        }
        return position;
    }

    private void refreshPreview(int position) {
        // Skipping unchanged positions avoids repeated callbacks and vibration while the finger
        // stays inside one slot.
        if (mAdapter.getSelectedFramePosition() == position) {
            return;
        }
        mAdapter.setSelectedFramePosition(position);
        if (mOnFrameChangedListener != null) {
            mOnFrameChangedListener.onFrameChanging(position);
        }
        // One haptic tick each time the selection moves into a new slot.
        VibratorHelper.getInstance().vibrate("haptic.camera.gear_slip");
    }

    private void springBackAnimation(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every animation frame overwrites the box centre and forces a redraw.
                mDrawStartX = (Integer) animation.getAnimatedValue();
                LivePhotoSelectBar.this.invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children makes the box overlay the thumbnails.
        super.dispatchDraw(canvas);
        drawSelectedBox(canvas);
    }

    private void drawSelectedBox(Canvas canvas) {
        int start = mDrawStartX - SUB_MENU_WIDTH / CONSTANT_TWO;
        int end = mDrawStartX + SUB_MENU_WIDTH / CONSTANT_TWO;
        // Keeps the box inside the strip: a centre near 0 gives the span [0, W], a centre past 9W
        // gives [8W, 9W].
        if (start < 0) {
            start = 0;
            end = SUB_MENU_WIDTH;
        }
        if (end > SUB_MENU_WIDTH * FRAME_SIZE) {
            end = SUB_MENU_WIDTH * FRAME_SIZE;
            start = end - SUB_MENU_WIDTH;
        }
        Drawable drawable = ColorfulUtils.mappingColorfulDrawableForce(getContext(), -2079915748);
        // A square of side SUB_MENU_WIDTH resting on the bottom edge of the SUB_MENU_HEIGHT row.
        drawable.setBounds(start, LivePhotoSelectBar.SUB_MENU_HEIGHT - SUB_MENU_WIDTH, end,
                LivePhotoSelectBar.SUB_MENU_HEIGHT);
        drawable.draw(canvas);
    }

    /**
     * spring back when click cover
     * @param selectedPositionOld selectedPositionOld
     * @param selectedPositionNew selectedPositionNew
     */
    public void springBackToCover(int selectedPositionOld, int selectedPositionNew) {
        // Moves only the box between two slot centres; the adapter's selection is not changed
        // here.
        springBackAnimation(getSelectedBoxPositionX(selectedPositionOld),
                getSelectedBoxPositionX(selectedPositionNew));
    }


    public void hide() {
        // Only the child views are removed; dispatchDraw still draws the box from mDrawStartX.
        removeAllViews();
    }
}
