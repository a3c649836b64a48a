package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.uikit.hwviewpager.widget.HwViewPager;

/**
 * The pager of the people page (people and group photo tabs) whose swiping can be turned off,
 * while the people are being selected or renamed; the tabs then change only by code.
 */
public class PhotoShareViewPager extends HwViewPager {
    private boolean mIsCanScroll = true;

    public PhotoShareViewPager(Context context) {
        super(context);
    }

    public PhotoShareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean isCanScroll) {
        mIsCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mIsCanScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsCanScroll && super.onTouchEvent(event);
    }
}
