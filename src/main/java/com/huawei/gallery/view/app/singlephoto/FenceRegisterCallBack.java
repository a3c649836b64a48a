/*
 * Receives the awareness service's reply to a fence registration and records the outcome in the
 * owning SwingManager's mIsRegistered flag, which SwingManager checks before registering or
 * unregistering.
 */
package com.huawei.gallery.view.app.singlephoto;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.hiai.awareness.service.IRequestCallBack;
import com.huawei.hiai.awareness.service.RequestResult;

class FenceRegisterCallBack extends IRequestCallBack.Stub {
    final SwingManager swingManager;

    FenceRegisterCallBack(SwingManager manager) {
        this.swingManager = manager;
    }

    public void onRequestResult(RequestResult requestResult) {
        if (requestResult == null) {
            // A null result is only logged and leaves mIsRegistered unchanged.
            GalleryLog.error(SwingManager.TAG, "registerAwarenessListener: requestResult is null");
        } else if (requestResult.getTriggerStatus() == 3) {
            // Only trigger status 3 counts as success; any other non-null status clears the flag,
            // so the next onServiceConnected registers again.
            GalleryLog.debug(SwingManager.TAG, "type:" + requestResult.getType() + " action:" + requestResult.getAction() + " status:" + requestResult.getStatus());
            this.swingManager.mIsRegistered = true;
        } else {
            this.swingManager.mIsRegistered = false;
            GalleryLog.debug(SwingManager.TAG, "register fail");
        }
    }
}
