/*
 * A ViewPager that sets its height to that of its tallest visible child instead of filling the
 * height it is offered.
 */
package com.huawei.gallery.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class HwWrapContentViewPager extends ViewPager {
    public HwWrapContentViewPager(Context context) {
        super(context);
    }

    public HwWrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthDiviceParam = 0;
        int childCount = getChildCount();
        int heightDiviceParam = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE) {
                // Each child that is not GONE is measured with the parent's width spec and an
                // AT_MOST spec (Integer.MIN_VALUE carries that mode) of the offered height, so
                // widthDiviceParam ends as the tallest child height.
                v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightDiviceParam, Integer.MIN_VALUE));
                int h = v.getMeasuredHeight();
                if (h > widthDiviceParam) {
                    widthDiviceParam = h;
                }
            }
        }
        // 1073741824 is the EXACTLY mode, so the pager is measured at exactly that height; with no
        // visible children it becomes 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(widthDiviceParam, 1073741824));
    }
}
