/*
 * Passes lifecycle events on to a ModeSwitch. The lifecycle runtime calls callMethods for each
 * event, and only a specific ON_RESUME dispatch (not the onAny pass) reaches the receiver's
 * onResume.
 */
package com.huawei.gallery.app.timebucket.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ModeSwitch_LifecycleAdapter implements GeneratedAdapter {
    final ModeSwitch mReceiver;

    ModeSwitch_LifecycleAdapter(ModeSwitch receiver) {
        this.mReceiver = receiver;
    }

    @Override // androidx.lifecycle.GeneratedAdapter
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // When a logger is present, it must approve "onResume" with call type 1, which keeps the
        // same method from being called twice in one dispatch; without a logger the call always
        // goes through.
        if (!onAny && event == Lifecycle.Event.ON_RESUME && (!hasLogger || logger.approveCall("onResume", 1))) {
            this.mReceiver.onResume();
        }
    }
}
