/*
 * Inflates the bubble tip layout and offers setters for its alpha, message text, arrow and button;
 * BubbleParams records settings and apply() pushes them into a controller, skipping the message,
 * location and button when unset. It also computes the arrow margin that the popup window uses
 * when placing the arrow.
 */
package com.huawei.gallery.ui.bubbletips;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;

public class BubbleTipsController {
    private static final int HALF = 2;
    private static final int DIGIT_2 = 2;
    /**
     * Arrow width in dp, converted to pixels in getArrowMargin().
     */
    private static final int ARROW_WIDTH = 22;

    protected BubbleTipsController(Context context) {
        // Views are looked up once here; the final fields are assigned only in this constructor.
        mContentView = inflateContentView(context);
        mBubbleLayout = mContentView.findViewById(R.id.bubble_layout);
        mTextView = mContentView.findViewById(R.id.bubble_tips_text);
        mNegativeButton = mContentView.findViewById(R.id.button_more);
    }

    private final HwBubbleLayout mBubbleLayout;
    private final TextView mTextView;
    private final TextView mNegativeButton;
    private final View mContentView;
    /**
     * Last arrow start location; 0 until set, and a 0 passed in is stored as 1 when the bubble
     * layout exists.
     */
    private int mLocation;

    private View inflateContentView(Context context) {
        return View.inflate(context, R.layout.bubble_tips_full, null);
    }

    public View getContentView() {
        return mContentView;
    }

    public int getLocation() {
        return mLocation;
    }

    public int getArrowMargin() {
        if (mBubbleLayout != null) {
            // Space taken by the rounded corner plus half of the arrow width
            int radius = mBubbleLayout.getBubbleRadius();
            // Example: radius 8 px and dpToPixel(22) of 44 give (2 − 1.414) × 2 × 8 = 9.37, cast
            // to 9, plus 22 = 31.
            return (int) ((DIGIT_2 - Math.sqrt(DIGIT_2)) * DIGIT_2 * radius)
                    + GalleryUtils.dpToPixel(ARROW_WIDTH) / HALF;
        } else {
            return 0;
        }
    }

    private void setAlpha(float alpha) {
        if (mBubbleLayout != null) {
            mBubbleLayout.setAlpha(alpha);
        }
    }

    private void setTips(CharSequence tips) {
        if (mTextView != null) {
            mTextView.setText(tips);
        }
    }

    public void setArrowStartLocation(int location) {
        mLocation = location;
        if (mBubbleLayout != null) {
            if (mLocation == 0) {
                mLocation = 1;
            }

            mBubbleLayout.setArrowStartLocation(mLocation);
        }
    }

    public void setArrowPosition(int arrowPosition) {
        if (mBubbleLayout != null) {
            mBubbleLayout.setArrowPosition(arrowPosition);
        }
    }

    private void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        // Text is always set; a null listener leaves any earlier click listener in place.
        mNegativeButton.setText(text);
        if (listener != null) {
            mNegativeButton.setOnClickListener(listener);
        }
    }

    public static class BubbleParams {
        private Context mContext;
        private CharSequence mMessage;
        private CharSequence mNegativeText;
        /**
         * apply() sets alpha unconditionally, so without setAlpha the bubble gets alpha 0.
         */
        private float mAlpha;
        private View.OnClickListener mNegativeListener;
        private int mLocation;

        BubbleParams(Context context) {
            this.mContext = context;
        }

        public void setAlpha(float alpha) {
            this.mAlpha = alpha;
        }

        public void setMessage(CharSequence message) {
            mMessage = message;
        }

        public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
        }

        public void setLocation(int location) {
            mLocation = location;
        }

        public Context getContext() {
            return mContext;
        }

        /**
         * Location 0 counts as unset and is skipped, as are a null message and a null button text.
         */
        public void apply(BubbleTipsController controller) {
            if (controller == null) {
                return;
            }

            controller.setAlpha(mAlpha);

            if (mMessage != null) {
                controller.setTips(mMessage);
            }

            if (mLocation != 0) {
                controller.setArrowStartLocation(mLocation);
            }

            if (mNegativeText != null) {
                controller.setNegativeButton(mNegativeText, mNegativeListener);
            }
        }
    }
}
