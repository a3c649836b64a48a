package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The brightness histogram of a picture: one bar per brightness level, as high as the share of
 * pixels of that brightness.
 */
public class HistogramView extends View {
    private static final int LEVELS = 256;

    private static final int SAMPLE_STEP = 4;

    private final int[] mHistogram = new int[LEVELS];

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mMaxCount;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Counts the picture's pixels by brightness (null clears the histogram).
     */
    public void setBitmap(Bitmap bitmap) {
        java.util.Arrays.fill(mHistogram, 0);
        mMaxCount = 0;
        if (bitmap != null && !bitmap.isRecycled()) {
            for (int y = 0; y < bitmap.getHeight(); y += SAMPLE_STEP) {
                for (int x = 0; x < bitmap.getWidth(); x += SAMPLE_STEP) {
                    int color = bitmap.getPixel(x, y);
                    int level = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
                    mHistogram[level]++;
                    mMaxCount = Math.max(mMaxCount, mHistogram[level]);
                }
            }
        }
        invalidate();
    }

    /**
     * Pixels counted at the brightness level (sampled every fourth pixel in both directions).
     */
    public int getCount(int level) {
        return mHistogram[level];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMaxCount == 0) {
            return;
        }
        float barWidth = (float) getWidth() / LEVELS;
        int height = getHeight();
        for (int i = 0; i < LEVELS; i++) {
            float barHeight = (float) height * mHistogram[i] / mMaxCount;
            canvas.drawRect(i * barWidth, height - barHeight, (i + 1) * barWidth, height, mPaint);
        }
    }
}
