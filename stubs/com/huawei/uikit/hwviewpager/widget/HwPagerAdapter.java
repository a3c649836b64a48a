/*
 * Stand-in for the UI kit's HwPagerAdapter (com.huawei.uikit.hwviewpager.widget): the androidx
 * PagerAdapter under the kit's name.
 */

package com.huawei.uikit.hwviewpager.widget;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter of an HwViewPager.
 */
public abstract class HwPagerAdapter extends PagerAdapter {
}
