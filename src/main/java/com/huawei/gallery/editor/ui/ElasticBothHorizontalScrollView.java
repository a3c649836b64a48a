package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.android.gallery3d.common.Utils;

/**
 * A horizontal scroll view that a touch drag stretches past either end, damped more the further
 * it goes, as {@link ElasticHorizontalScrollView} does at the right end alone.
 */
public class ElasticBothHorizontalScrollView extends HorizontalScrollView {
    protected static final int COEFFICIENT = 250;

    public ElasticBothHorizontalScrollView(Context context) {
        super(context);
    }

    public ElasticBothHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int dampedDeltaX = deltaX;
        int maxOverX = maxOverScrollX;
        if (isTouchEvent && scrollX >= scrollRangeX) {
            dampedDeltaX = Utils.getElasticInterpolation(deltaX, scrollX - scrollRangeX, COEFFICIENT);
        } else if (isTouchEvent && scrollX <= 0) {
            dampedDeltaX = Utils.getElasticInterpolation(deltaX, -scrollX, COEFFICIENT);
        }
        // Lets the view stretch past either end by up to its own width.
        if (dampedDeltaX + scrollX >= scrollRangeX || dampedDeltaX + scrollX <= 0) {
            maxOverX = getWidth();
        }
        invalidate();
        return super.overScrollBy(dampedDeltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverX, maxOverScrollY, isTouchEvent);
    }
}
