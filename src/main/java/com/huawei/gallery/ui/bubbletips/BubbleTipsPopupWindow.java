/*
 * Popup window that shows a bubble tip made by BubbleTipsController; Builder records the settings
 * and create() builds a window and applies them. show() works out offsets from the anchor and drag
 * views' screen positions and the controller's arrow location, sets the arrow position, then shows
 * the bubble as a drop-down under the anchor. The window takes no focus, closes on a touch outside
 * it and closes when its content is tapped.
 */
package com.huawei.gallery.ui.bubbletips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.huava.model.MutablePair;

public class BubbleTipsPopupWindow extends PopupWindow {
    private static final String TAG = "BubbleTipsPopupWindow";
    private static final int HALF = 2;
    private BubbleTipsController mBubbleController;
    /**
     * Set once an RTL layout has moved the arrow to location 2, keeping later offset() calls in
     * the aligned branch even though the location is no longer 1.
     */
    private boolean mRtlArrowFlipped;

    public BubbleTipsPopupWindow(Context context) {
        mBubbleController = new BubbleTipsController(context);
        initBubblePopupWindow();
    }

    public void show(View anchorView, View dragView) {
        MutablePair<Integer, Integer> locationXY = offset(anchorView, dragView);
        showAsDropDown(anchorView, locationXY.getFirst(), locationXY.getSecond());
    }

    public MutablePair<Integer, Integer> offset(View anchorView, View dragView) {
        int offsetX = 0;
        int offsetY = 0;
        int mScreenLeft = getLeftOnScreen(dragView);
        int mHalfPadding = dragView.getPaddingLeft() / HALF;
        int mDragViewLeft = mScreenLeft + mHalfPadding;
        int mAnchorViewWidth = anchorView.getWidth();
        // The anchor's width is used as the drag view width for centering the arrow.
        int mDragViewWidth = mAnchorViewWidth;

        int mAnchorViewLeft = getLeftOnScreen(anchorView);
        int mArrowMarginDp = mBubbleController.getArrowMargin();
        // The 6 dp vertical gap is kept only in the aligned branch.
        int mOffsetDp = GalleryUtils.dpToPixel(6);
        offsetY = offsetY + mOffsetDp;
        int location = mBubbleController.getLocation();
        int offsetArrowX = 0;
        // Location 1 aligns the bubble with the drag view and points the arrow at the anchor's center
        if (location == 1 || mRtlArrowFlipped) {
            offsetX = mDragViewLeft - mAnchorViewLeft;
            // Example: drag view left 100 with padding 40 gives 120; anchor left 80, width 200,
            // arrow margin 31: offsetX = 40 and offsetArrowX = −31 + 100 − 40 = 29.
            offsetArrowX = -mArrowMarginDp + (mDragViewWidth / HALF) - offsetX;
            if (GalleryUtils.isLayoutRTL()) {
                // After this, getLocation() returns 2; the flag keeps a later offset() call on
                // this window in this branch.
                mBubbleController.setArrowStartLocation(2);
                mRtlArrowFlipped = true;
            }
        } else {
            // Any other location shows with no shift, no gap and arrow position 0.
            offsetY = 0;
        }

        mBubbleController.setArrowPosition(offsetArrowX);
        return new MutablePair<>(offsetX, offsetY);
    }

    /**
     * Returns the x coordinate on screen, or 0 for a null view.
     */
    private int getLeftOnScreen(View anchorView) {
        int[] anchorTopLeft = new int[2];
        if (anchorView != null) {
            anchorView.getLocationOnScreen(anchorTopLeft);
            return anchorTopLeft[0];
        }
        return 0;
    }

    private void initBubblePopupWindow() {
        View view = mBubbleController.getContentView();
        // Tapping the bubble content closes the popup.
        view.setOnClickListener(view1 -> {
            dismiss();
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setTouchable(true);
        // Outside touch together with the background drawable lets a touch outside the window
        // dismiss it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clipping is off so the bubble may extend past the screen edges.
        setClippingEnabled(false);
    }

    public static class Builder {
        private final BubbleTipsController.BubbleParams mParams;

        public Builder(Context context) {
            mParams = new BubbleTipsController.BubbleParams(context);
        }

        public Builder setAlpha(float alpha) {
            mParams.setAlpha(alpha);
            return this;
        }

        public Builder setTips(CharSequence tips) {
            mParams.setMessage(tips);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mParams.setNegativeButton(text, listener);
            return this;
        }

        public Builder setArrowStartLocation(int location) {
            mParams.setLocation(location);
            return this;
        }

        /**
         * In RTL 1 becomes 2 and every other value, 0 included, becomes 1; in LTR the value is
         * stored unchanged.
         */
        public Builder setArrowStartLocationRTL(int location) {
            if (GalleryUtils.isLayoutRTL()) {
                if (location == 1) {
                    location = 2;
                } else {
                    location = 1;
                }
            }
            mParams.setLocation(location);
            return this;
        }

        public BubbleTipsPopupWindow create() {
            BubbleTipsPopupWindow popup = new BubbleTipsPopupWindow(mParams.getContext());
            // Params are applied after the window's constructor has already set the content view.
            mParams.apply(popup.mBubbleController);
            return popup;
        }
    }
}
