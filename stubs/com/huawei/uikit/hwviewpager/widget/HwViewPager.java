/*
 * Stand-in for the UI kit's HwViewPager (com.huawei.uikit.hwviewpager.widget): the androidx
 * ViewPager, whose adapters are HwPagerAdapters.
 */

package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the UI kit. The kit's spring effect at the ends is not drawn here.
 */
public class HwViewPager extends ViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter, when it is an HwPagerAdapter.
     */
    @Override
    public HwPagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        return adapter instanceof HwPagerAdapter ? (HwPagerAdapter) adapter : null;
    }

    public void setDynamicSpringAnimaitionEnabled(boolean isEnabled) {
        // The androidx pager has no spring effect to switch.
    }
}
