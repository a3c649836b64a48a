/*
 * Stand-in for the device framework's ServiceManagerEx (com.huawei.android.os), which looks up a
 * system service's binder by name. Hands on to the platform's hidden android.os.ServiceManager.
 */

package com.huawei.android.os;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up system services by name.
 */
public class ServiceManagerEx {
    /**
     * The binder of the named system service, or null when no such service is published.
     */
    public static IBinder getService(String name) {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            return (IBinder) getService.invoke(null, name);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | RuntimeException e) {
            return null;
        }
    }
}
