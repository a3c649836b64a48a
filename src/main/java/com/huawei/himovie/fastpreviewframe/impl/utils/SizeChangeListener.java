package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.view.View;

/**
 * Tells subclasses when a view's size changes; layout passes that keep the size are ignored.
 */
public abstract class SizeChangeListener implements View.OnLayoutChangeListener {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
        int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
            onSizeChanged(v, width, height);
        }
    }

    /**
     * The view now has this width and height.
     */
    public abstract void onSizeChanged(View sizeChangedView, int width, int height);
}
