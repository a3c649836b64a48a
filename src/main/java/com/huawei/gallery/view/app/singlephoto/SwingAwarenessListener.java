/*
 * Forwards each awareness event's bundle to SwingManager.setOrientationInSwingMode, which reads
 * the face direction and sets the activity's orientation; the fence argument is ignored.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.os.Bundle;

import com.huawei.hiai.awareness.service.ExtendAwarenessFence;
import com.huawei.hiai.awareness.service.IAwarenessListener;

class SwingAwarenessListener extends IAwarenessListener.Stub {
    final SwingManager swingManager;

    SwingAwarenessListener(SwingManager manager) {
        this.swingManager = manager;
    }

    public void handleEvent(ExtendAwarenessFence extendAwarenessFence, Bundle bundle) {
        this.swingManager.setOrientationInSwingMode(bundle);
    }
}
