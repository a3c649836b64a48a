/*
 * A TextView that checks its title width on every draw and shrinks the font when the text does not
 * fit. It tries the default size first, then the medium dimension, then the small one.
 */
package com.huawei.gallery.actionbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.huawei.photos.R;

public class AutoFitTextView extends TextView {

    private Paint mTextPaint;

    private float mMediumTextSize;

    private float mSmallTextSize;

    /**
     * Captured once at construction, so every refit starts from the original size and not from a
     * size shrunk by an earlier draw.
     */
    private float mDefaultTextSize;

    public AutoFitTextView(Context context) {
        super(context);
        mTextPaint = new Paint();
        mMediumTextSize = this.getResources().getDimension(R.dimen.action_bar_title_textsize_medium);
        mSmallTextSize = this.getResources().getDimension(R.dimen.action_bar_title_textsize_small);
        mDefaultTextSize = getTextSize();
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint = new Paint();
        mMediumTextSize = this.getResources().getDimension(R.dimen.action_bar_title_textsize_medium);
        mSmallTextSize = this.getResources().getDimension(R.dimen.action_bar_title_textsize_small);
        mDefaultTextSize = getTextSize();
    }

    /**
     * Returns without resizing for null text, a zero or negative width, or a missing paint.
     */
    private void refitText(CharSequence text, int textViewWidth) {
        if (text == null) {
            return;
        }
        if (textViewWidth <= 0) {
            return;
        }
        TextPaint textPaint = getPaint();
        if (textPaint == null) {
            return;
        }
        String title = text.toString();
        float textsize = mDefaultTextSize;
        // If the captured size was zero, the current text size is used instead.
        if (textsize == 0) {
            textsize = getTextSize();
        }
        // Fit is measured against the view width minus horizontal padding; the width parameter
        // only serves as the early-exit check above.
        int availableWidth = getWidth() - getPaddingLeft()
                - getPaddingRight();
        // Measures on a private copy of the paint, so trial sizes never change the visible paint.
        mTextPaint.set(textPaint);
        mTextPaint.setTextSize(textsize);
        // Sizes are only lowered, never raised. Example: default 20, medium 16, small 12, and an
        // available width of 120. The title measures 150 at size 20, so 16 is tried; it measures
        // 125, so 12 is used. Small is used without checking whether it fits.
        if (mTextPaint.measureText(title) > availableWidth) {
            if (textsize > mMediumTextSize) {
                textsize = mMediumTextSize;
            }
            mTextPaint.setTextSize(textsize);
            if (mTextPaint.measureText(title) > availableWidth) {
                if (textsize > mSmallTextSize) {
                    textsize = mSmallTextSize;
                }
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The refit runs before super draws, so the size chosen here is the one used for this
        // frame.
        refitText(this.getText(), this.getWidth());
        super.onDraw(canvas);
    }
}
