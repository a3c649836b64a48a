/*
 * Filters touch and key input for a view pager wrapped by an ICustomViewPager, deciding whether
 * each event reaches the pager's own handlers through the wrapper's super* methods. A down event
 * samples canScroll() into mIsScroll; while that flag is set, interception returns false and
 * dispatch consumes the event without forwarding. Item changes notify the adapter before moving
 * the pager. Width changes correct the scroll position by the page-margin share.
 */
package com.huawei.gallery.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.TvVirtualCastManager;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

public class GalleryViewPagerCustom {
    private static final String TAG = LogTags.getAppTag("GalleryViewPagerCustom");
    private static final int REPEAT_COUNT = 5;
    /**
     * Receives onPageSelected from this class only when the pager's current item is 0 after a set
     * call.
     */
    private HwViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Set on each down event and, during interception, kept true by later moves; while true,
     * events bypass the wrapped pager.
     */
    private boolean mIsScroll = false;
    /**
     * Reset to 0 when a different item is requested; rises on each repeat of the same item.
     */
    private int mRepeatCount = 0;
    private boolean mIsIgnoreRepeat = false;
    private boolean mIsFromVirtualCastActivity = false;
    private ICustomViewPager.ViewPageCallback mCallback;
    /**
     * Last touch position, set on down and updated on every intercepted move, so drag checks
     * compare consecutive events.
     */
    private float mPreX = 0;
    private float mPreY = 0;
    /**
     * Last requested or touched item; the one-argument setCurrentItem compares against it, not
     * against the pager's own current item.
     */
    private int mCurrentItem;
    private boolean mIsStartDrag = false;
    private ICustomViewPager mCustomViewPager = null;

    public GalleryViewPagerCustom(ICustomViewPager customViewPager) {
        this.mCustomViewPager = customViewPager;
    }

    public void setCallback(ICustomViewPager.ViewPageCallback callback) {
        this.mCallback = callback;
    }

    /**
     * True only when a callback is set and its disableScroll() returns true.
     */
    private boolean canScroll() {
        return mCallback != null && mCallback.disableScroll();
    }

    public void setIgnoreRepeat(boolean isIgnoreRepeat) {
        this.mIsIgnoreRepeat = isIgnoreRepeat;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            GalleryLog.debug(TAG, "onInterceptTouchEvent : MotionEvent is null");
            return false;
        }
        boolean getDragAble = false;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        GalleryLog.info(TAG, "onInterceptTouchEvent : action = " + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                TraceControllerUtils.beginSection("GalleryViewPager.onInterceptTouchEvent:ACTION_DOWN");
                // Re-evaluated on each new gesture, clearing a flag left by an earlier gesture.
                mIsScroll = canScroll();
                mCurrentItem = mCustomViewPager.getSuperCurrentItem();
                mPreX = event.getX();
                mPreY = event.getY();
                TraceControllerUtils.endSection();
                break;
            case MotionEvent.ACTION_MOVE:
                TraceControllerUtils.beginSection("GalleryViewPager.onInterceptTouchEvent:ACTION_MOVE");
                // Once set within a gesture it stays set; a second pointer also sets it, so
                // multi-touch moves are never intercepted here.
                mIsScroll = mIsScroll || canScroll() || event.getPointerCount() > 1;
                getDragAble = getDragAble(event);
                TraceControllerUtils.endSection();
                break;
            default:
                break;
        }

        if (mIsScroll) {
            GalleryLog.info(TAG, "onInterceptTouchEvent : mIsScroll is true");
            return false;
        }

        try {
            mIsStartDrag = mCustomViewPager.superOnInterceptTouchEvent(event);
            // Intercepts if either the wrapped pager starts a drag or the move is mostly
            // horizontal past the touch slop.
            return mIsStartDrag || getDragAble;
        } catch (IllegalArgumentException iae) {
            GalleryLog.error(TAG, "Catch the IllegalArgumentException!");
        }

        GalleryLog.info(TAG, "onInterceptTouchEvent end. return false");
        return false;
    }


    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no adapter there is nothing to page, so the event is reported unhandled.
        if (mCustomViewPager.getSuperAdapter() == null || event == null) {
            GalleryLog.debug(TAG, "dispatchTouchEvent : MotionEvent = " + event);
            return false;
        }
        if (!mIsFromVirtualCastActivity) {
            TvVirtualCastManager.getInstance().onViewPagerTouchEvent(event);
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        GalleryLog.info(TAG, "dispatchTouchEvent : action = " + action);
        if (action == MotionEvent.ACTION_DOWN) {
            TraceControllerUtils.beginSection("GalleryViewPager.onTouchEvent:ACTION_DOWN");
            mIsScroll = canScroll();
            TraceControllerUtils.endSection();
        }

        if (mIsScroll) {
            GalleryLog.info(TAG, "dispatchTouchEvent : mIsScroll is true");
            // Consumes the event without forwarding it, so the pager does not move while the flag
            // is set.
            return true;
        }

        try {
            return mCustomViewPager.superDispatchTouchEvent(event);
        } catch (IllegalArgumentException iae) {
            GalleryLog.error(TAG, "Catch the IllegalArgumentException!");
            GalleryLog.info(TAG, "dispatchTouchEvent end. return false");
        }
        return false;
    }

    /**
     * Compares this move with the previous one. Example: slop 8, dx 12, dy 10 gives 10/12 <= 1, so
     * true; dx 6 fails the slop test. When dx is 0, only the slop test applies.
     */
    private boolean getDragAble(MotionEvent event) {
        float diffX = Math.abs(event.getX() - mPreX);
        float diffY = Math.abs(event.getY() - mPreY);
        mPreX = event.getX();
        mPreY = event.getY();
        if (diffX > ViewConfiguration.get(mCustomViewPager.getSuperContext()).getScaledTouchSlop()
                && diffY / diffX <= 1) {
            return true;
        }
        return false;
    }

    public boolean executeKeyEvent(KeyEvent event) {
        if (null == event || canScroll()) {
            GalleryLog.debug(TAG, "executeKeyEvent : KeyEvent = " + event);
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // D-pad keys are reported unhandled instead of reaching the wrapped pager's key
                // handling.
                return false;
            default:
                return mCustomViewPager.superExecuteKeyEvent(event);
        }
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // Requesting the current item skips the move; the listener is still told only when that
        // item is 0.
        if (mCustomViewPager.getSuperCurrentItem() == item) {
            GalleryLog.debug(TAG, "current item no changed!");
            if (mOnPageChangeListener != null && mCustomViewPager.getSuperCurrentItem() == 0) {
                mOnPageChangeListener.onPageSelected(item);
            }
            return;
        }
        mCurrentItem = item;
        if (mCustomViewPager.getSuperAdapter() != null) {
            // Notifies the adapter before the item change.
            mCustomViewPager.getSuperAdapter().notifyDataSetChanged();
        }
        mCustomViewPager.setSuperCurrentItem(item, smoothScroll);
        if (mOnPageChangeListener != null && mCustomViewPager.getSuperCurrentItem() == 0) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    public void setCurrentItem(int item) {
        int oldCurrentItem = mCurrentItem;
        // Unless repeats are ignored, any request for the same item as last time returns at once,
        // since the count is at least 1 after incrementing.
        if (!mIsIgnoreRepeat) {
            if (oldCurrentItem == item) {
                mRepeatCount++;
                GalleryLog.debug(TAG, "current item doesn't changed. repeatCount: " + mRepeatCount);
                if (mRepeatCount >= 1) {
                    return;
                }
            } else {
                mRepeatCount = 0;
            }
        }
        mCurrentItem = item;
        if (mCustomViewPager.getSuperAdapter() != null) {
            mCustomViewPager.getSuperAdapter().notifyDataSetChanged();
        }
        mCustomViewPager.setSuperCurrentItem(item);
        if (mOnPageChangeListener != null && mCustomViewPager.getSuperCurrentItem() == 0) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    public void setOnPageChangeListener(HwViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void removeOnPageChangeListener() {
        mOnPageChangeListener = null;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Despite its name, holds the raw horizontal scroll offset in pixels, read before the
        // wrapped pager resizes.
        float percentOffset = mCustomViewPager.getSuperScrollX();
        mCustomViewPager.superOnSizeChanged(w, h, oldw, oldh);

        if (w != oldw) {
            if (oldw != 0 && percentOffset != 0.0) {
                // Example: old width 1000, margin 20, offset 2040 gives round(2040 / 1020) = 2
                // pages.
                int offsetPage = Math.round(percentOffset / (oldw + mCustomViewPager.getSuperPageMargin()));
                float widthRatio = (float) w / (float) oldw;
                // Continuing the example: new width 500 gives ratio 0.5, so (1 - 0.5) * 20 * 2 =
                // 20 pixels.
                int pageWidthOffset = (int) ((1 - widthRatio) * mCustomViewPager.getSuperPageMargin() * offsetPage);
                // Applies the correction to the scroll position read after the wrapped pager's
                // resize, keeping the current Y.
                mCustomViewPager.superScrollTo(mCustomViewPager.getSuperScrollX() - pageWidthOffset,
                        mCustomViewPager.getSuperScrollY());
            }
        }
    }

    /**
     * When true, touch events are not forwarded to TvVirtualCastManager.
     */
    public void setIsFromVirtualCastActivity(boolean isFromVirtualCastActivity) {
        mIsFromVirtualCastActivity = isFromVirtualCastActivity;
    }
}
