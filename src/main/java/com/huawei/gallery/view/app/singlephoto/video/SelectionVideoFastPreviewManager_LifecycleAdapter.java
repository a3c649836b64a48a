/*
 * Routes lifecycle events to SelectionVideoFastPreviewManager, calling its destroy method only on
 * ON_DESTROY and ignoring the catch-all onAny pass. When a MethodCallsLogger is supplied, it must
 * approve the call first, which keeps destroy from being invoked twice for one event.
 */
package com.huawei.gallery.view.app.singlephoto.video;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SelectionVideoFastPreviewManager_LifecycleAdapter implements GeneratedAdapter {
    final SelectionVideoFastPreviewManager mReceiver;

    SelectionVideoFastPreviewManager_LifecycleAdapter(SelectionVideoFastPreviewManager receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event != Lifecycle.Event.ON_DESTROY) {
                return;
            }
            // Without a logger, destroy is called unconditionally.
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                this.mReceiver.destroy();
            }
        }
    }
}
