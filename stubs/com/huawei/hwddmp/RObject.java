/*
 * Stand-in for the remote object SDK's RObject (com.huawei.hwddmp): a proxy of an object that lives
 * on another device, reached over the data bus, and the server that offers local objects to other
 * devices. It is not rebuilt: there is no data bus service and no other device here, so a server
 * does not start and a remote call has no answer (null).
 */

package com.huawei.hwddmp;

import android.content.Context;
import android.util.Log;

/**
 * Base of the proxies of remote objects.
 */
public class RObject {
    private static final String TAG = "RObject";

    private final String mBusName;
    private final String mObjName;

    public RObject(Context context, String busName, String objName, String version, Class<?> stubClass,
            Class<?>[] paramTypes, Object[] params) {
        mBusName = busName;
        mObjName = objName;
    }

    /**
     * Calls the method on the remote object. With no device to reach, the call has no result.
     */
    protected Object invoke(String methodName, Class<?>[] paramTypes, Object[] params) {
        Log.w(TAG, "invoke " + methodName + " on " + mObjName + ": no device on bus " + mBusName);
        return null;
    }

    /**
     * Starts offering the registered objects of the bus to other devices; false with no data bus.
     */
    public static boolean startServer(Context context, String busName) {
        Log.w(TAG, "startServer " + busName + ": no data bus service");
        return false;
    }

    public static void stopServer(String busName) {
        Log.i(TAG, "stopServer " + busName);
    }

    public static void registerApi(String busName, String className, String methodName, Class<?>[] paramTypes) {
    }

    public static void enableCheckApi(String busName, boolean isEnabled) {
    }

    public static void release(Object object) {
    }
}
