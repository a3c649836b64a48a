/*
 * Routes lifecycle events to CinemaGraphClient. Events dispatched as ON_ANY are ignored, and only
 * ON_DESTROY leads to a call of onDestroy. When a MethodCallsLogger is supplied, onDestroy runs
 * only if the logger approves the call.
 */
package com.huawei.gallery.cinemagraph;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * CinemaGraphClient_LifecycleAdapter for CinemaGraphClient.
 *
 */
public class CinemaGraphClient_LifecycleAdapter implements GeneratedAdapter {
    final CinemaGraphClient mReceiver;

    CinemaGraphClient_LifecycleAdapter(CinemaGraphClient receiver) {
        mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
