/*
 * Routes lifecycle events to TipsViewManager: ON_RESUME calls resume() and ON_DESTROY calls
 * destroy(), and every other event is ignored. When a MethodCallsLogger is passed, a method runs
 * only if approveCall accepts it, which lets the lifecycle library avoid calling the same method
 * twice for one event.
 */
package com.huawei.gallery.app.timeline.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * {@link GeneratedAdapter} that dispatches lifecycle events to TipsViewManager.
 */
@SuppressWarnings("UnusedDeclaration")
public class TipsViewManager_LifecycleAdapter implements GeneratedAdapter {

    final TipsViewManager mReceiver;

    TipsViewManager_LifecycleAdapter(TipsViewManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver handles no ON_ANY events, so the any-event pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("resume", 1)) {
                mReceiver.resume();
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
