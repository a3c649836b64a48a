/*
 * Stand-in for the UI kit's HwViewPager (com.huawei.uikit.hwviewpager.widget): the androidx
 * ViewPager, whose adapters are HwPagerAdapters.
 */

package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the UI kit. The kit's spring effect at the ends is not drawn here. When a drag ends,
 * the page to settle on comes from determineTargetPage, which subclasses may override.
 */
public class HwViewPager extends ViewPager {
    private static final int MIN_FLING_VELOCITY_DP = 400;
    private static final int MIN_FLING_DISTANCE_DP = 25;
    private static final float FORWARD_TRUNCATOR = 0.4f;
    private static final float BACKWARD_TRUNCATOR = 0.6f;

    private final int mMinFlingVelocity;
    private final int mMinFlingDistance;
    private VelocityTracker mVelocityTracker;
    private float mDownX;

    public HwViewPager(Context context) {
        this(context, null);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * density);
        mMinFlingDistance = (int) (MIN_FLING_DISTANCE_DP * density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
            }
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
        boolean isHandled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
            settle((int) mVelocityTracker.getXVelocity(), (int) (event.getX() - mDownX));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
        return isHandled;
    }

    private void settle(int velocity, int deltaX) {
        int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
        if (pageWidth <= 0 || super.getAdapter() == null) {
            return;
        }
        int currentPage = getScrollX() / pageWidth;
        float pageOffset = (float) (getScrollX() - currentPage * pageWidth) / pageWidth;
        int target = determineTargetPage(currentPage, pageOffset, velocity, deltaX);
        target = Math.max(0, Math.min(target, super.getAdapter().getCount() - 1));
        if (target != getCurrentItem()) {
            setCurrentItem(target, true);
        }
    }

    /**
     * The page to settle on after a drag: a fast and long enough fling goes one page its way,
     * otherwise the page most of the screen shows.
     */
    protected int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
        if (Math.abs(deltaX) > mMinFlingDistance && Math.abs(velocity) > mMinFlingVelocity) {
            return velocity > 0 ? currentPage : currentPage + 1;
        }
        float truncator = currentPage >= getCurrentItem() ? FORWARD_TRUNCATOR : BACKWARD_TRUNCATOR;
        return currentPage + (int) (pageOffset + truncator);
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
