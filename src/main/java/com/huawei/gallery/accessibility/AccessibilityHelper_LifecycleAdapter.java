/*
 * Passes lifecycle events to AccessibilityHelper without reflection. The pass for ON_ANY handlers
 * is ignored, because the helper only reacts to ON_DESTROY. For ON_DESTROY, destroy is called
 * directly.
 */
package com.huawei.gallery.accessibility;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AccessibilityHelper_LifecycleAdapter implements GeneratedAdapter {
    final AccessibilityHelper mReceiver;

    AccessibilityHelper_LifecycleAdapter(AccessibilityHelper receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Without a logger the call is made every time; with one, the logger must approve the
            // "destroy" call first.
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                mReceiver.destroy();
            }
        }
    }
}
