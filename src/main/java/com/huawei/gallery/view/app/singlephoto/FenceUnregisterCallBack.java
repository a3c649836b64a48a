/*
 * Receives the awareness service's reply to a fence unregistration and updates SwingManager's
 * mIsRegistered flag to say whether the listener is still registered.
 */
package com.huawei.gallery.view.app.singlephoto;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.hiai.awareness.service.IRequestCallBack;
import com.huawei.hiai.awareness.service.RequestResult;

class FenceUnregisterCallBack extends IRequestCallBack.Stub {
    final SwingManager swingManager;

    FenceUnregisterCallBack(SwingManager manager) {
        this.swingManager = manager;
    }

    public void onRequestResult(RequestResult requestResult) {
        if (requestResult == null) {
            GalleryLog.error(SwingManager.TAG, "unRegisterAwarenessListener: requestResult is null");
        } else if (requestResult.getTriggerStatus() == 9) {
            // Trigger status 9 is treated as failure and keeps the flag true; any other non-null
            // status clears it, and null leaves it unchanged.
            GalleryLog.debug(SwingManager.TAG, "unRegister fail");
            this.swingManager.mIsRegistered = true;
        } else {
            GalleryLog.debug(SwingManager.TAG, "unRegister succeed");
            this.swingManager.mIsRegistered = false;
        }
    }
}
