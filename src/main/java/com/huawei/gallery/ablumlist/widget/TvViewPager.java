/*
 * `ViewPager` whose `executeKeyEvent` always returns false, so arrow and tab keys never change
 * pages through the pager's own key handling.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

public class TvViewPager extends ViewPager {
    public TvViewPager(Context context) {
        super(context);
    }

    public TvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // forbid scroll
        return false;
    }
}
