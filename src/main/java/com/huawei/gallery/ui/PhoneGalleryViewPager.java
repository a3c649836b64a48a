/*
 * Hands the pager's touch interception, touch dispatch, key handling, page selection and size
 * changes to a GalleryViewPagerCustom built around this pager. The helper sees the pager through
 * ICustomViewPager, whose super-prefixed methods run HwViewPager's own versions. Calling the
 * public overrides from there would loop back into the helper. Page-change listeners are
 * registered with the base pager as usual, and the latest one is also passed to the helper.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

public class PhoneGalleryViewPager extends HwViewPager implements ICustomViewPager {
    /**
     * Built in the field initializer with this pager, so every forwarding method uses the same
     * helper.
     */
    private GalleryViewPagerCustom mGalleryViewPagerCustom = new GalleryViewPagerCustom(this);

    /**
     * The latest listener passed to the helper, kept so removal can tell whether it is the one
     * being removed.
     */
    private com.huawei.uikit.hwviewpager.widget.HwViewPager.OnPageChangeListener mHelperListener;

    public PhoneGalleryViewPager(Context context) {
        super(context);
    }

    public PhoneGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ViewPageCallback callback) {
        this.mGalleryViewPagerCustom.setCallback(callback);
    }

    public void setIgnoreRepeat(boolean ignoreRepeat) {
        this.mGalleryViewPagerCustom.setIgnoreRepeat(ignoreRepeat);
    }

    /**
     * These methods call the base HwViewPager directly, so the helper can get default results
     * without re-entering the overrides below.
     */
    public int getSuperCurrentItem() {
        return super.getCurrentItem();
    }

    public void setSuperCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public void setSuperCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public boolean superOnInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    public HwPagerAdapter getSuperAdapter() {
        return super.getAdapter();
    }

    public boolean superExecuteKeyEvent(KeyEvent event) {
        return super.executeKeyEvent(event);
    }

    public int getSuperScrollX() {
        return super.getScrollX();
    }

    public int getSuperScrollY() {
        return super.getScrollY();
    }

    public void superOnSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public int getSuperPageMargin() {
        return super.getPageMargin();
    }

    public void superScrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * getContext is not overridden here, so this returns the plain view context.
     */
    public Context getSuperContext() {
        return getContext();
    }

    /**
     * This and the overrides below hand the call fully to the helper and never call super
     * themselves.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.mGalleryViewPagerCustom.onInterceptTouchEvent(event);
    }

    public boolean superDispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public boolean executeKeyEvent(KeyEvent event) {
        return this.mGalleryViewPagerCustom.executeKeyEvent(event);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        this.mGalleryViewPagerCustom.setCurrentItem(item, smoothScroll);
    }

    public void setCurrentItem(int item) {
        this.mGalleryViewPagerCustom.setCurrentItem(item);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mGalleryViewPagerCustom.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return this.mGalleryViewPagerCustom.dispatchTouchEvent(event);
    }

    /**
     * Each call replaces the listener the helper holds, while the base pager keeps every
     * registered one. Removing an earlier listener leaves the helper's current one in place.
     */
    public void addOnPageChangeListener(com.huawei.uikit.hwviewpager.widget.HwViewPager.OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        this.mHelperListener = listener;
        this.mGalleryViewPagerCustom.setOnPageChangeListener(listener);
    }

    public void removeOnPageChangeListener(com.huawei.uikit.hwviewpager.widget.HwViewPager.OnPageChangeListener listener) {
        super.removeOnPageChangeListener(listener);
        // The helper is told to drop its listener only when that listener is the one removed here.
        if (listener == this.mHelperListener) {
            this.mHelperListener = null;
            this.mGalleryViewPagerCustom.removeOnPageChangeListener();
        }
    }

    /**
     * Only forwarded; this class keeps no copy of the flag.
     */
    public void setIsFromVirtualCastActivity(boolean isFromVirtualCastActivity) {
        this.mGalleryViewPagerCustom.setIsFromVirtualCastActivity(isFromVirtualCastActivity);
    }
}
