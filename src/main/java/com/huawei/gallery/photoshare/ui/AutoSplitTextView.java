/*
 * A text view that tries to split its text onto two lines whenever it is measured. On each pass
 * after the first it measures the text as a single line against the measured width. If about one
 * character would not fit, it re-sets the text with a line break about two thirds of the way in.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class AutoSplitTextView extends AppCompatTextView {
    private static final String TAG = LogTags.getAppTag("AutoSplitTextView");
    private static final int SPLIT_NUM = 3;
    private boolean isFirst = true;
    private StringBuilder mStrBuilder = new StringBuilder();
    private TextPaint mTextPaint = new TextPaint();

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Separators inserted by an earlier split are removed, so the width is always measured for
        // the text as one line.
        String srcText = this.getText().toString().replaceAll(System.lineSeparator(), "");
        if (TextUtils.isEmpty(srcText)) {
            return;
        }
        Typeface typeface = this.getTypeface();
        mTextPaint.setTextSize(this.getTextSize());
        mTextPaint.setTypeface(typeface);
        float desiredWidth = (float) getMeasuredWidth();
        float textWidth = Layout.getDesiredWidth(srcText, mTextPaint);
        if (isFirst) {
            isFirst = false;
            return;
        }
        if (desiredWidth <= textWidth) {
            // Average width per character. For example, 10 characters measuring 205 px give 20; a
            // 180 px view then fits 180/20 = 9, so restLettersCount is 1.
            int avagTextWidth = (int) (textWidth / srcText.length());
            int restLettersCount = srcText.length() - (int) desiredWidth / avagTextWidth;
            GalleryLog.debug(TAG, "onMeasure>>> restLettersCount : " + restLettersCount);
            if (restLettersCount == 1) {
                // Break index for 10 characters: 10/3*2 + 10%3 = 3*2 + 1 = 7, so the last three
                // characters go to the second line.
                int index = srcText.length() / SPLIT_NUM * (SPLIT_NUM - 1) + srcText.length() % SPLIT_NUM;
                mStrBuilder.append(srcText);
                mStrBuilder.insert(index, System.lineSeparator());
                setText(mStrBuilder.toString());
                // The builder is emptied so the next split starts from the fresh text alone.
                mStrBuilder.setLength(0);
            }
        }
    }
}
