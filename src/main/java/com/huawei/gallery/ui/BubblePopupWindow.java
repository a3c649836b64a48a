/*
 * Shows a BubbleController's view in a non-focusable popup beside an anchor view, dismissed by a
 * tap on the bubble or outside it. Builder collects settings in BubbleParams and create applies
 * them to the new window's controller, so direction and start location are fixed before any show
 * call. show and showOffset both ask offset for a position built from the anchor's measured size
 * and the bubble's size, arrow margin, direction, start location and layout direction, then pass
 * it to showAsDropDown.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.huava.model.MutablePair;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;

public class BubblePopupWindow extends PopupWindow {
    private static final String TAG = "BubblePopupWindow";
    private static final int HALF = 2;
    private static final int ANCHOR_LOCATION_SIZE = 2;
    private BubbleController mBubble;


    public BubblePopupWindow(Context context) {
        mBubble = new BubbleController(context);
        initBubblePopupWindow();
    }

    /**
     * Clipping is off so the negative offsets from offset can push the bubble past the window
     * edges; the transparent background together with outside touch lets taps outside dismiss the
     * popup without it taking focus.
     */
    private void initBubblePopupWindow() {
        View contentView = mBubble.getContentView();
        contentView.setOnClickListener(view -> dismiss());
        setContentView(contentView);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setClippingEnabled(false);
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View view) {
        MutablePair<Integer, Integer> offsetRef = offset(view);
        showAsDropDown(view, offsetRef.getFirst(), offsetRef.getSecond());
    }

    /**
     * The 8dp gap is added away from the anchor: downward for a TOP arrow, upward for every other
     * direction.
     */
    public void showOffset(View view) {
        MutablePair<Integer, Integer> offset = offset(view);
        int verticalOffset = GalleryUtils.dpToPixel(8);
        if (mBubble.getDirection() == HwBubbleLayout.ArrowDirection.TOP) {
            // Show the bubble button with text parallel display under the view draw, leave 8dp between bubble view
            // and the view that draw bubble.
            showAsDropDown(view, offset.getFirst(), offset.getSecond() + verticalOffset);
        } else {
            showAsDropDown(view, offset.getFirst(), offset.getSecond() - verticalOffset);
        }
    }

    /**
     * Offsets are relative to showAsDropDown's default spot below the anchor. Location 1 lets the
     * bubble extend toward the end from near the anchor's centre, location 2 mirrors it toward the
     * start, and RTL swaps the two formulas. Example, LTR, anchor 100 px wide, arrowMargin 40,
     * bubble 300 px: location 1 gives left = 50 - 40 = 10; location 2 gives left = -(300 - 50 -
     * 40) = -210, so the bubble's end lands at 90 px, 40 past the centre.
     */
    public MutablePair<Integer, Integer> offset(View view) {
        MutablePair<Integer, Integer> eventPoint = computeCoordinate(view);
        int left = 0;
        int top = 0;
        // Bubble width
        int measuredWidth = mBubble.getMeasuredWidth();
        // Bubble height
        int measuredHeight = mBubble.getMeasureHeight();
        // Left and right arrow spacing
        int arrowMargin = mBubble.getArrowMargin();
        // Bubble body starting direction
        switch (mBubble.getLocation()) {
            case 2:
                if (mBubble.getDirection() == HwBubbleLayout.ArrowDirection.TOP) {
                    if (GalleryUtils.isLayoutRTL()) {
                        left = eventPoint.getFirst() / HALF - arrowMargin;
                    } else {
                        left = 0 - (measuredWidth - eventPoint.getFirst() / HALF - arrowMargin);
                    }
                }
                if (mBubble.getDirection() == HwBubbleLayout.ArrowDirection.BOTTOM) {
                    if (GalleryUtils.isLayoutRTL()) {
                        left = eventPoint.getFirst() / HALF - arrowMargin;
                    } else {
                        left = left - (measuredWidth - eventPoint.getFirst() / HALF - arrowMargin);
                    }
                    // A BOTTOM arrow puts the bubble above the anchor: moving up by the bubble
                    // height plus the anchor height cancels the drop-down placement below it.
                    top = 0 - (measuredHeight + eventPoint.getSecond());
                }
                break;
            case 1:
                if (mBubble.getDirection() == HwBubbleLayout.ArrowDirection.TOP) {
                    if (GalleryUtils.isLayoutRTL()) {
                        left = 0 - (measuredWidth - eventPoint.getFirst() / HALF - arrowMargin);
                    } else {
                        left = eventPoint.getFirst() / HALF - arrowMargin;
                    }
                }
                if (mBubble.getDirection() == HwBubbleLayout.ArrowDirection.BOTTOM) {
                    if (GalleryUtils.isLayoutRTL()) {
                        left = left - (measuredWidth - eventPoint.getFirst() / HALF - arrowMargin);
                    } else {
                        left = eventPoint.getFirst() / HALF - arrowMargin;
                    }
                    top = 0 - (measuredHeight + eventPoint.getSecond());
                }
                break;
            // Any location other than 1 or 2, including the unset 0, leaves both offsets at 0.
            default:
                GalleryLog.debug(TAG, "The start direction of the bubble arrow is not set");
                break;
        }
        return new MutablePair<>(left, top);
    }

    /**
     * Returns the anchor's unconstrained measured width and height rather than a screen position;
     * offset halves the width to find the anchor's centre.
     */
    private MutablePair<Integer, Integer> computeCoordinate(View view) {
        int[] location = new int[ANCHOR_LOCATION_SIZE];
        view.getLocationOnScreen(location);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int x = view.getMeasuredWidth();
        int y = view.getMeasuredHeight();
        return new MutablePair<>(x, y);
    }

    /**
     * Each create builds a fresh window and controller from the same params, so one builder can
     * produce several bubbles with identical settings and shared listeners.
     */
    public static class Builder {
        private final BubbleController.BubbleParams mParams;

        public Builder(Context context) {
            mParams = new BubbleController.BubbleParams(context);
        }

        public Builder setAlpha(float alpha) {
            mParams.setAlpha(alpha);
            return this;
        }

        /**
         * These Start and End setters feed the left and right values passed to
         * TextView.setPadding.
         */
        public Builder setPaddingStart(int left) {
            mParams.setLeft(left);
            return this;
        }

        public Builder setPaddingTop(int top) {
            mParams.setTop(top);
            return this;
        }

        public Builder setPaddingEnd(int right) {
            mParams.setRight(right);
            return this;
        }

        public Builder setPaddingBottom(int bottom) {
            mParams.setBottom(bottom);
            return this;
        }

        public Builder setBubbleLayoutPadding(int left, int top, int right, int bottom) {
            mParams.setBubbleLayoutPadding(left, top, right, bottom);
            return this;
        }

        public Builder setTextViewWidth(int width) {
            mParams.setTextViewWidth(width);
            return this;
        }

        public Builder setTips(CharSequence message) {
            mParams.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText, View.OnClickListener listener) {
            mParams.setPositiveButton(positiveText, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, View.OnClickListener listener) {
            mParams.setNegativeButton(negativeText, listener);
            return this;
        }

        public Builder setArrowDirection(HwBubbleLayout.ArrowDirection direction) {
            mParams.setDirection(direction);
            return this;
        }

        public Builder setArrowStartLocation(int location) {
            mParams.setLocation(location);
            return this;
        }

        public BubblePopupWindow create() {
            BubblePopupWindow window = new BubblePopupWindow(mParams.getContext());
            mParams.apply(window.mBubble);
            return window;
        }
    }
}
