/*
 * Exposes a view pager's base-class behaviour under super-prefixed names. A helper that handles
 * the pager's touch, key, scroll and size events can then fall back to the default logic without
 * calling the overridden methods again and recursing. setCallback and setIgnoreRepeat pass
 * settings through to that helper.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

public interface ICustomViewPager {
    HwPagerAdapter getSuperAdapter();

    Context getSuperContext();

    int getSuperCurrentItem();

    int getSuperPageMargin();

    int getSuperScrollX();

    int getSuperScrollY();

    void setCallback(ViewPageCallback viewPageCallback);

    void setIgnoreRepeat(boolean ignoreRepeat);

    void setSuperCurrentItem(int item);

    void setSuperCurrentItem(int item, boolean smoothScroll);

    boolean superDispatchTouchEvent(MotionEvent motionEvent);

    boolean superExecuteKeyEvent(KeyEvent keyEvent);

    boolean superOnInterceptTouchEvent(MotionEvent motionEvent);

    void superOnSizeChanged(int w, int h, int oldw, int oldh);

    void superScrollTo(int x, int y);

    public interface ViewPageCallback {
        boolean disableScroll();
    }
}
