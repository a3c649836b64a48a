/*
 * Ties a touch-exploration listener to a lifecycle owner. The constructor adds this object as a
 * lifecycle observer and puts the listener into AccessibilityUtils' shared list. On ON_DESTROY,
 * destroy removes the listener again, so it is not notified after its owner is destroyed.
 */
package com.huawei.gallery.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.util.TraceControllerUtils;

public class AccessibilityHelper implements LifecycleObserver {
    private AccessibilityManager.TouchExplorationStateChangeListener mListener;

    public AccessibilityHelper(
            Context context, LifecycleOwner lifecycleOwner, AccessibilityManager.TouchExplorationStateChangeListener l) {
        // With a null context or owner, neither the observer nor the listener is registered and
        // mListener stays null.
        if (context == null || lifecycleOwner == null) {
            return;
        }
        TraceControllerUtils.beginSection("AccessibilityHelper.<init>");
        lifecycleOwner.getLifecycle().addObserver(this);
        mListener = l;
        AccessibilityUtils.addListener(mListener);
        TraceControllerUtils.endSection();
    }

    /**
     * AccessibilityUtils.removeListener takes the same lock as the forwarding loop, so a removal
     * waits for any notification already running.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        TraceControllerUtils.beginSection("remove TouchExplorationStateChangeListener");
        AccessibilityUtils.removeListener(mListener);
        TraceControllerUtils.endSection();
    }
}
