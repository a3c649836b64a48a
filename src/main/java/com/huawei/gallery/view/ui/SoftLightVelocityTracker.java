/*
 * Wraps a platform VelocityTracker so that touch samples are collected, and vertical velocity is
 * pushed to a PhotoBrowseView, only when the system reports lite soft-light animation support;
 * otherwise both calls return at once. Feed events through addMovement, then call
 * computeForPhotoBrowseView when the gesture ends.
 */
package com.huawei.gallery.view.ui;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.huawei.util.SystemPropertiesManager;

public class SoftLightVelocityTracker {

    private static final int TRANSLATE_VELOCITY_THRESHOLD = 500;

    private VelocityTracker mVelocityTracker;

    private SoftLightVelocityTracker(VelocityTracker velocityTracker) {
        mVelocityTracker = velocityTracker;
    }

    /**
     * Obtain.
     *
     * @return SoftLightVelocityTracker wrapping a new VelocityTracker
     */
    public static SoftLightVelocityTracker obtain() {
        return new SoftLightVelocityTracker(VelocityTracker.obtain());
    }

    /**
     * Add movement to velocity tracker when soft light animation is supported.
     *
     * @param ev MotionEvent
     */
    public void addMovement(MotionEvent ev) {
        if (!SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()) {
            return;
        }

        mVelocityTracker.addMovement(ev);
    }

    public void computeForPhotoBrowseView(PhotoBrowseView photoBrowseView) {
        if (!SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()) {
            return;
        }

        // The argument is the time unit in milliseconds, so the Y velocity is in pixels per 500
        // ms. Clearing afterwards starts the next gesture with no samples.
        mVelocityTracker.computeCurrentVelocity(TRANSLATE_VELOCITY_THRESHOLD);
        if (photoBrowseView != null) {
            photoBrowseView.setCurrentUpVelocity(mVelocityTracker.getYVelocity());
        }
        mVelocityTracker.clear();
    }
}
