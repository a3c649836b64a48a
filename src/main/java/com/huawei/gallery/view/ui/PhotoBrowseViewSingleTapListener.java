/*
 * Handles only the confirmed single tap, which comes after any double tap has been ruled out: it
 * logs the event through the view's debug hook, runs the view's click handling and reports the tap
 * as consumed.
 */
package com.huawei.gallery.view.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PhotoBrowseViewSingleTapListener extends GestureDetector.SimpleOnGestureListener {
    final PhotoBrowseView view;

    PhotoBrowseViewSingleTapListener(PhotoBrowseView view) {
        this.view = view;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        this.view.isDebug("singleDetector onSingleTapConfirmed enter", e);
        this.view.performClick();
        return true;
    }
}
