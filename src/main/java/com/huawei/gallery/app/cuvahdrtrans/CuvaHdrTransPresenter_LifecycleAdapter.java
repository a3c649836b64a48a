/*
 * Forwards lifecycle events to the presenter. On ON_DESTROY, outside the any-event pass, it calls
 * stop when no logger is given or the logger approves the call.
 */
package com.huawei.gallery.app.cuvahdrtrans;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class CuvaHdrTransPresenter_LifecycleAdapter implements GeneratedAdapter {
    final CuvaHdrTransPresenter mReceiver;

    CuvaHdrTransPresenter_LifecycleAdapter(CuvaHdrTransPresenter receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // The count 1 and the method name are what approveCall receives.
                if (!hasLogger || logger.approveCall("stop", 1)) {
                    this.mReceiver.stop();
                }
            }
        }
    }
}
