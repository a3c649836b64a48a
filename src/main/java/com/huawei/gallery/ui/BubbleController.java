/*
 * Builds and configures the content view of a tip bubble: a text, an optional pair of buttons and
 * a HwBubbleLayout that draws the arrow. The constructor picks one of three layouts and caps the
 * text width against the screen. The nested BubbleParams stores caller settings and pushes them
 * through the private setters in apply, so those setters only run once the view exists. Arrow
 * direction and start location are cached here so a popup can read them back, and the measuring
 * getters re-measure the whole view on each call so it can be sized and placed.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.util.ProductShape;

public class BubbleController {
    private static final int DIGIT_2 = 2;
    private static final int DIGIT_3 = 3;
    private static final int DIGIT_4 = 4;
    private static final int DIGIT_5 = 5;
    private static final int HALF = 2;
    private final View mContentView;
    private final HwBubbleLayout mBubbleLayout;
    private final TextView mTextView;
    private final View mButtonLayout;
    private final TextView mPositiveButton;
    private final TextView mNegativeButton;

    /**
     * Cached copies of what apply set on the bubble layout; direction stays null and location 0
     * until apply sets them, and the popup's offset logic treats location 0 as not set.
     */
    private HwBubbleLayout.ArrowDirection mDirection;
    private int mLocation;

    protected BubbleController(Context context) {
        mContentView = inflateContentView(context);
        mBubbleLayout = (HwBubbleLayout) mContentView.findViewById(R.id.bubble_layout);
        mTextView = mContentView.findViewById(R.id.bubble_tips_text);
        mButtonLayout = mContentView.findViewById(R.id.bubble_button_layout);
        mPositiveButton = mContentView.findViewById(R.id.button_confirm);
        mNegativeButton = mContentView.findViewById(R.id.button_cancel);
        // This test is the inverse of the big-font choice in inflateContentView, so this branch
        // runs for the regular and home-vision layouts and the else branch for the big-font one.
        // Example: on a 1080 px screen where 16dp is 48 px, the text is capped at 1080*2/3 - 96 =
        // 624 px.
        if (!FontScaleUtils.isScaleHitLimit(context) || ProductShape.isHomeVision()) {
            mTextView.setMaxWidth(LayoutHelper.getScreenWidth() * DIGIT_2 / DIGIT_3 -
                    GalleryUtils.dpToPixel(16) * HALF);
            if (!ProductShape.isHomeVision()) {
                // The positive button gets the text width minus the negative button's minimum
                // width and a 12dp gap.
                mPositiveButton.setMaxWidth(mTextView.getMaxWidth() - mNegativeButton.getMinWidth() -
                        GalleryUtils.dpToPixel(12));
            }
        } else {
            // The big-font layout gets a wider cap of four fifths of the screen minus 8dp, e.g.
            // 1080*4/5 - 24 = 840 px where 8dp is 24 px, and then the text and both buttons have
            // their font size adjusted.
            mTextView.setMaxWidth(LayoutHelper.getScreenWidth() * DIGIT_4 / DIGIT_5 -
                    GalleryUtils.dpToPixel(8));
            FontScaleUtils.adjustFontSize(context, mTextView);
            FontScaleUtils.adjustFontSize(context, mPositiveButton);
            FontScaleUtils.adjustFontSize(context, mNegativeButton);
        }
    }

    /**
     * Priority order: the home-vision layout wins even when the font scale is at its limit.
     */
    private View inflateContentView(Context context) {
        if (ProductShape.isHomeVision()) {
            return View.inflate(context, R.layout.tv_bubble_tips, null);
        } else if (FontScaleUtils.isScaleHitLimit(context)) {
            return View.inflate(context, R.layout.bubble_tips_big_font, null);
        }
        return View.inflate(context, R.layout.bubble_tips, null);
    }

    public View getContentView() {
        return mContentView;
    }

    public int getLocation() {
        return mLocation;
    }

    public HwBubbleLayout.ArrowDirection getDirection() {
        return mDirection;
    }

    /**
     * Measures with raw UNSPECIFIED specs, so the size is bounded only by the view's own max
     * widths; measuring again on every call keeps it current after apply has changed text or
     * padding.
     */
    public int getMeasuredWidth() {
        if (mContentView != null) {
            mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return mContentView.getMeasuredWidth();
        }
        return 0;
    }

    // get measured height
    public int getMeasureHeight() {
        if (mContentView != null) {
            mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return mContentView.getMeasuredHeight();
        }
        return 0;
    }

    // The width of the bubble arrow area, (bubbleRadius * 2 * (2 - sqrt(2)) + arrowSquareSlash / 2
    public int getArrowMargin() {
        if (mBubbleLayout != null) {
            int bubbleRadius = mBubbleLayout.getBubbleRadius();
            return (int) ((HALF - Math.sqrt(HALF)) * HALF * bubbleRadius)
                    + GalleryUtils.dpToPixel(22) / HALF;
        }
        return 0;
    }

    private void setAlpha(float alpha) {
        if (mBubbleLayout != null) {
            mBubbleLayout.setAlpha(alpha);
        }
    }

    /**
     * A zero side means use the default, 16dp horizontally and 8dp vertically, so zero padding
     * cannot be set through this method.
     */
    private void setPadding(int left, int top, int right, int bottom) {
        if (mTextView != null) {
            left = (left == 0) ? GalleryUtils.dpToPixel(16) : left;
            top = (top == 0) ? GalleryUtils.dpToPixel(8) : top;
            right = (right == 0) ? GalleryUtils.dpToPixel(16) : right;
            bottom = (bottom == 0) ? GalleryUtils.dpToPixel(8) : bottom;
            mTextView.setPadding(left, top, right, bottom);
        }
    }

    /**
     * All four zero leaves the layout's padding untouched; otherwise each zero side keeps its
     * current value and only non-zero sides change.
     */
    private void setBubbleLayoutPadding(int left, int top, int right, int bottom) {
        if (mBubbleLayout == null) {
            return;
        }
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            return;
        }
        left = (left == 0) ? mBubbleLayout.getPaddingLeft() : left;
        top = (top == 0) ? mBubbleLayout.getPaddingTop() : top;
        right = (right == 0) ? mBubbleLayout.getPaddingRight() : right;
        bottom = (bottom == 0) ? mBubbleLayout.getPaddingBottom() : bottom;
        mBubbleLayout.setPadding(left, top, right, bottom);
    }

    private void setTips(CharSequence tips) {
        if (mTextView != null) {
            mTextView.setText(tips);
        }
    }

    public void setTextViewWidth(int width) {
        if (mTextView != null) {
            mTextView.setMaxWidth(width);
        }
    }

    /**
     * The cached direction is what BubblePopupWindow reads to choose its offsets, so it is kept in
     * step with what the layout draws.
     */
    private void setArrowDirection(HwBubbleLayout.ArrowDirection direction) {
        mDirection = direction;
        if (mBubbleLayout != null) {
            mBubbleLayout.setArrowDirection(direction);
        }
    }

    /**
     * Zero is turned into 1 before it reaches the layout, but only when the layout exists; with a
     * null layout the raw value stays cached.
     */
    private void setArrowStartLocation(int location) {
        mLocation = location;
        if (mBubbleLayout != null) {
            mLocation = (location == 0) ? 1 : mLocation;
            mBubbleLayout.setArrowStartLocation(mLocation);
        }
    }

    /**
     * Showing either button reveals the shared button row; a null listener leaves any listener
     * already on the button in place.
     */
    private void setPositiveButton(CharSequence buttonName, android.view.View.OnClickListener onClickListener) {
        mButtonLayout.setVisibility(View.VISIBLE);
        mPositiveButton.setText(buttonName);
        if (onClickListener != null) {
            mPositiveButton.setOnClickListener(onClickListener);
        }
    }

    private void setNegativeButton(CharSequence buttonName, android.view.View.OnClickListener onClickListener) {
        mButtonLayout.setVisibility(View.VISIBLE);
        mNegativeButton.setText(buttonName);
        if (onClickListener != null) {
            mNegativeButton.setOnClickListener(onClickListener);
        }
    }

    public static class BubbleParams {
        private Context mContext;

        private float mAlpha;
        private int mLeft;
        private int mTop;
        private int mRight;
        private int mBottom;
        private int mBubbleLayoutLeft;
        private int mBubbleLayoutTop;
        private int mBubbleLayoutRight;
        private int mBubbleLayoutBottom;
        private CharSequence mMessage;
        private int mTextViewWidth;
        private CharSequence mPositiveText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;
        private HwBubbleLayout.ArrowDirection mDirection;
        private int mLocation;

        BubbleParams(Context context) {
            mContext = context;
        }

        public void setAlpha(float alpha) {
            this.mAlpha = alpha;
        }

        public void setLeft(int left) {
            mLeft = left;
        }

        public void setTop(int top) {
            mTop = top;
        }

        public void setRight(int right) {
            mRight = right;
        }

        public void setBottom(int bottom) {
            mBottom = bottom;
        }

        public void setBubbleLayoutPadding(int left, int top, int right, int bottom) {
            mBubbleLayoutLeft = left;
            mBubbleLayoutTop = top;
            mBubbleLayoutRight = right;
            mBubbleLayoutBottom = bottom;
        }

        public void setTextViewWidth(int width) {
            mTextViewWidth = width;
        }

        public void setMessage(CharSequence message) {
            mMessage = message;
        }

        public void setPositiveButton(CharSequence positiveText, View.OnClickListener listener) {
            mPositiveText = positiveText;
            mPositiveListener = listener;
        }

        public void setNegativeButton(CharSequence negativeText, View.OnClickListener listener) {
            mNegativeText = negativeText;
            mNegativeListener = listener;
        }

        public void setDirection(HwBubbleLayout.ArrowDirection direction) {
            mDirection = direction;
        }

        public void setLocation(int location) {
            mLocation = location;
        }

        public Context getContext() {
            return mContext;
        }

        /**
         * Alpha and both paddings are always passed on, relying on the controller's zero handling;
         * message, width, direction, location and each button are applied only when set (non-null
         * or non-zero), so an unset value keeps what the inflated layout holds. A non-zero width
         * replaces the screen-based cap chosen in the constructor.
         */
        public void apply(BubbleController controller) {
            if (controller == null) {
                return;
            }
            controller.setAlpha(mAlpha);
            controller.setPadding(mLeft, mTop, mRight, mBottom);
            controller.setBubbleLayoutPadding(mBubbleLayoutLeft, mBubbleLayoutTop, mBubbleLayoutRight,
                    mBubbleLayoutBottom);
            if (mMessage != null) {
                controller.setTips(mMessage);
            }

            if (mTextViewWidth != 0) {
                controller.setTextViewWidth(mTextViewWidth);
            }

            if (mDirection != null) {
                controller.setArrowDirection(mDirection);
            }
            if (mLocation != 0) {
                controller.setArrowStartLocation(mLocation);
            }
            if (mPositiveText != null) {
                controller.setPositiveButton(mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                controller.setNegativeButton(mNegativeText, mNegativeListener);
            }
        }
    }
}
