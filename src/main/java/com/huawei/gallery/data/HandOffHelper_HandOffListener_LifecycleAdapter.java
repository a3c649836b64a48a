/*
 * Dispatches lifecycle events straight to a HandOffListener's resume, pause and destroy methods.
 * Other events are dropped, and when a logger is supplied each method runs only if the logger
 * approves the call.
 */
package com.huawei.gallery.data;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class HandOffHelper_HandOffListener_LifecycleAdapter implements GeneratedAdapter {
    final HandOffHelper.HandOffListener mReceiver;

    HandOffHelper_HandOffListener_LifecycleAdapter(HandOffHelper.HandOffListener receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Catch-all passes are ignored because the listener declares handlers only for resume,
        // pause and destroy.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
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
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                mReceiver.destroy();
            }
            return;
        }
    }
}
