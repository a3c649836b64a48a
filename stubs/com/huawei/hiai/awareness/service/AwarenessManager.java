/*
 * Stand-in for the device's awareness service client (com.huawei.hiai.awareness.service), which
 * reports context events such as the direction of the user's face. The device service is not
 * rebuilt: the platform has none, so no connection is ever made and no event arrives.
 */

package com.huawei.hiai.awareness.service;

import android.content.Context;

/**
 * Connects to the awareness service and registers listeners for its fences.
 */
public class AwarenessManager {
    public AwarenessManager(Context context) {
        // Nothing to bind to.
    }

    /**
     * Starts connecting; the connection reports to the given callbacks. There is no service, so
     * nothing connects and false is returned.
     */
    public boolean connectService(AwarenessServiceConnection connection) {
        return false;
    }

    public boolean disconnectService() {
        return false;
    }

    /**
     * Asks the service to report the fence's events to the listener; the callback hears the
     * result. Without a connection nothing is asked and false is returned.
     */
    public boolean registerAwarenessListener(IRequestCallBack callback, ExtendAwarenessFence fence,
            IAwarenessListener listener) {
        return false;
    }

    public boolean unRegisterAwarenessListener(IRequestCallBack callback, ExtendAwarenessFence fence,
            IAwarenessListener listener) {
        return false;
    }
}
