/*
 * TV view pager that routes touch, key, size-change and page-setting calls through a
 * GalleryViewPagerCustom helper, and exposes the stock pager's versions as super* methods so the
 * helper can fall back to normal paging. Key events passed to executeKeyEvent are reported
 * unhandled, while superExecuteKeyEvent still reaches the stock handling. The most recently added
 * page change listener is tracked and shared with the helper.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;
import com.huawei.uikit.tv.hwviewpager.widget.HwViewPager;

public class TvGalleryViewPager extends HwViewPager implements ICustomViewPager {

    /**
     * The helper receives this pager so it can call back through the super* methods of
     * ICustomViewPager.
     */
    private GalleryViewPagerCustom mGalleryViewPagerCustom = new GalleryViewPagerCustom(this);

    /**
     * Last listener given to addOnPageChangeListener, kept so a removal can tell whether the
     * helper's listener is the one leaving.
     */
    private com.huawei.uikit.hwviewpager.widget.HwViewPager.OnPageChangeListener mHelperListener;

    public TvGalleryViewPager(Context context) {
        super(context);
    }

    public TvGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(ICustomViewPager.ViewPageCallback callback) {
        mGalleryViewPagerCustom.setCallback(callback);
    }

    @Override
    public void setIgnoreRepeat(boolean mIgnoreRepeat) {
        mGalleryViewPagerCustom.setIgnoreRepeat(mIgnoreRepeat);
    }

    @Override
    public int getSuperCurrentItem() {
        return super.getCurrentItem();
    }

    @Override
    public void setSuperCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setSuperCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean superOnInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public HwPagerAdapter getSuperAdapter() {
        return super.getAdapter();
    }

    @Override
    public boolean superExecuteKeyEvent(KeyEvent event) {
        return super.executeKeyEvent(event);
    }

    @Override
    public int getSuperScrollX() {
        return super.getScrollX();
    }

    @Override
    public int getSuperScrollY() {
        return super.getScrollY();
    }

    @Override
    public void superOnSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public int getSuperPageMargin() {
        return super.getPageMargin();
    }

    @Override
    public void superScrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public Context getSuperContext() {
        return getContext();
    }

    @Override
    public boolean executeKeyEvent(android.view.KeyEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGalleryViewPagerCustom.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Both setCurrentItem overloads go to the helper; the stock behavior runs only through
        // setSuperCurrentItem.
        mGalleryViewPagerCustom.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        mGalleryViewPagerCustom.setCurrentItem(item);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs only if the helper calls superOnSizeChanged.
        mGalleryViewPagerCustom.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mGalleryViewPagerCustom.dispatchTouchEvent(event);
    }

    @Override
    public void addOnPageChangeListener(com.huawei.uikit.hwviewpager.widget.HwViewPager.OnPageChangeListener listener) {
        // Adding a second listener replaces the helper's copy, while both stay registered with the
        // stock pager.
        super.addOnPageChangeListener(listener);
        mHelperListener = listener;
        mGalleryViewPagerCustom.setOnPageChangeListener(listener);
    }

    @Override
    public void removeOnPageChangeListener(com.huawei.uikit.hwviewpager.widget.HwViewPager.OnPageChangeListener listener) {
        super.removeOnPageChangeListener(listener);
        // The helper is told to drop its listener only when that listener is the one removed here.
        if (listener == mHelperListener) {
            mHelperListener = null;
            mGalleryViewPagerCustom.removeOnPageChangeListener();
        }
    }
}
