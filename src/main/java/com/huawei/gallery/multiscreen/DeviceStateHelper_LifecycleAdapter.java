/*
 * Dispatches lifecycle events to a DeviceStateHelper on behalf of the lifecycle library. Only
 * ON_DESTROY is handled, and it calls destroy. Every other event, and the on-any pass, does
 * nothing.
 */
package com.huawei.gallery.multiscreen;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class DeviceStateHelper_LifecycleAdapter implements GeneratedAdapter {
    final DeviceStateHelper mReceiver;

    DeviceStateHelper_LifecycleAdapter(DeviceStateHelper receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // When a logger is supplied, destroy runs only if the logger approves the call,
                // under call type 1. Without a logger, it always runs.
                if (!hasLogger || logger.approveCall("destroy", 1)) {
                    this.mReceiver.destroy();
                }
            }
        }
    }
}
