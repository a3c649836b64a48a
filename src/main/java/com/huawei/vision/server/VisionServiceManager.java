/*
 * Registers and looks up binder services through android.os.ServiceManager, reached by reflection
 * because that class is hidden from apps. Failures are logged and never thrown.
 */
package com.huawei.vision.server;

import android.os.IBinder;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.vision.utils.Reflect;
import com.huawei.vision.utils.ReflectException;

import java.util.Optional;

public class VisionServiceManager {
    private static final String TAG = "VisionServiceManager";

    private static final String SERVICE_MANAGER_CLASS = "android.os.ServiceManager";

    private VisionServiceManager() {
    }

    /**
     * Registers the binder under the fixed name com.huawei.vision. Any failure, reflective or
     * otherwise, is only logged, so callers cannot tell whether registration succeeded.
     */
    public static void addService(IBinder service) {
        try {
            Reflect.on(SERVICE_MANAGER_CLASS)
                    .call("addService", "com.huawei.vision", service);
        } catch (ReflectException e) {
            GalleryLog.error(TAG, "Add ['com.huawei.vision'] error for ReflectException,Please check selinux config.");
        } catch (Exception e) {
            GalleryLog.error(TAG, "Add ['com.huawei.vision'] error,Please check selinux config.");
        }
    }

    /**
     * Returns an empty Optional when the lookup returns null or any exception is thrown; the error
     * logs name com.huawei.vision whatever serviceName is.
     */
    public static Optional<IBinder> getService(String serviceName) {
        try {
            return Optional
                    .ofNullable(Reflect.on(SERVICE_MANAGER_CLASS).call("getService", serviceName).get());
        } catch (ReflectException e) {
            GalleryLog.error(TAG, "Get service ['com.huawei.vision'] error for ReflectException,Please check selinux config.");
            return Optional.empty();
        } catch (Exception e) {
            GalleryLog.error(TAG, "Get service ['com.huawei.vision'] error,Please check selinux config.");
            return Optional.empty();
        }
    }
}
