/*
 * Routes lifecycle events to a DefaultDownloadView: ON_RESUME calls resume, ON_PAUSE calls pause,
 * and other events do nothing. When a MethodCallsLogger is given, each call is made only if the
 * logger approves it, which keeps a method from running twice for one event.
 */
package com.huawei.gallery.feature.distributeshare.download;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class DefaultDownloadView_LifecycleAdapter implements GeneratedAdapter {
    final DefaultDownloadView mReceiver;

    DefaultDownloadView_LifecycleAdapter(DefaultDownloadView receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls for the any-event case are ignored because the receiver has no handler for it.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("resume", 1)) {
                this.mReceiver.resume();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE && (!hasLogger || logger.approveCall("pause", 1))) {
            this.mReceiver.pause();
        }
    }
}
