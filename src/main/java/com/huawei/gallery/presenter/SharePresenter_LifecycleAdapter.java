/*
 * Relays lifecycle events from a LifecycleOwner to SharePresenter: ON_RESUME calls resume and
 * ON_PAUSE calls pause, while other events and on-any passes do nothing.
 */
package com.huawei.gallery.presenter;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * GENERATED CODE
 */
public class SharePresenter_LifecycleAdapter implements GeneratedAdapter {
    final SharePresenter mReceiver;

    SharePresenter_LifecycleAdapter(SharePresenter receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            // With a logger, approveCall lets each method run once per event dispatch, so the same
            // call is not made twice; without one the call always runs.
            if (!hasLogger || logger.approveCall("resume", 1)) {
                mReceiver.resume();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("pause", 1)) {
                mReceiver.pause();
            }
            return;
        }
    }
}
