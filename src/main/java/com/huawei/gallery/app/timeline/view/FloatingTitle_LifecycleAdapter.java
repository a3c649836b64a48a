/*
 * Routes lifecycle events to FloatingTitle. Only ON_DESTROY is acted on, by calling destroy. When
 * a call logger is present, it must approve the call, which it does only once per method name and
 * call type.
 */
package com.huawei.gallery.app.timeline.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * @Class GeneratedAdapter for com.huawei.gallery.app.timeline.view.FloatingTitle
 */

public class FloatingTitle_LifecycleAdapter implements GeneratedAdapter {

    final FloatingTitle mReceiver;

    FloatingTitle_LifecycleAdapter(FloatingTitle receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Catch-all events are ignored because the receiver has no handler for them.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                mReceiver.destroy();
            }
        }
    }
}
