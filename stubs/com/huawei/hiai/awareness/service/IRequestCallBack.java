/*
 * Stand-in for the device's awareness service client (com.huawei.hiai.awareness.service), which
 * reports context events such as the direction of the user's face. The device service is not
 * rebuilt: the platform has none, so no connection is ever made and no event arrives.
 */

package com.huawei.hiai.awareness.service;

import android.os.Binder;

/**
 * Hears the result of a register or unregister request.
 */
public interface IRequestCallBack {
    void onRequestResult(RequestResult requestResult);

    /**
     * Base of callbacks that the service calls across processes.
     */
    abstract class Stub extends Binder implements IRequestCallBack {
    }
}
