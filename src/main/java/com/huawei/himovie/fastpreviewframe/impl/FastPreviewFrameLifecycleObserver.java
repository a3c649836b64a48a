/*
 * Forwards each Android lifecycle event from the observed owner to a FastPreviewFrameImpl through
 * its static dispatchLifecycleEvent. Before forwarding, it logs the event with the host activity's
 * current orientation. Both references are fixed at construction and never replaced.
 */
package com.huawei.himovie.fastpreviewframe.impl;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

import unnamed.FastPreviewFrameImpl;

public class FastPreviewFrameLifecycleObserver implements LifecycleEventObserver {

    final FastPreviewFrameImpl frame;
    final FragmentActivity hostActivity;

    public FastPreviewFrameLifecycleObserver(FastPreviewFrameImpl frame, FragmentActivity hostActivity) {
        this.frame = frame;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Orientation is read from the configuration when each event arrives, so the log shows the
        // orientation at that moment rather than at construction.
        LoggerEx.i(FastPreviewFrameImpl.getLogTag(frame), "onStateChanged event=" + event + ",orientation=" + hostActivity.getResources().getConfiguration().orientation);
        FastPreviewFrameImpl.dispatchLifecycleEvent(frame, event);
    }
}
