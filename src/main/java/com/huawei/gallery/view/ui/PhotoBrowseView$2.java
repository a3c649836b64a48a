package com.huawei.gallery.view.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PhotoBrowseView$2 extends GestureDetector.SimpleOnGestureListener {
    final PhotoBrowseView this$0;

    PhotoBrowseView$2(PhotoBrowseView view) {
        this.this$0 = view;
    }

    /**
     * Fires only once the detector knows the tap is not part of a double tap; returning true
     * consumes it.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        this.this$0.isDebug("singleDetector onSingleTapConfirmed enter", e);
        this.this$0.performClick();
        return true;
    }
}
