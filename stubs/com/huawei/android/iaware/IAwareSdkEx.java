/*
 * Stand-in for the device's iAware SDK (com.huawei.android.iaware), through which apps register
 * for the system's load and thermal reports. The platform has no iAware service, so no report
 * ever arrives.
 */

package com.huawei.android.iaware;

import android.os.IBinder;

/**
 * Registration of callbacks with the iAware service.
 */
public class IAwareSdkEx {
    /**
     * Registers the callback binder for the event with the given description. There is no
     * service to register with: nothing is registered and false is returned.
     */
    public static boolean registerCallback(int eventId, String description, IBinder callback) {
        return false;
    }
}
