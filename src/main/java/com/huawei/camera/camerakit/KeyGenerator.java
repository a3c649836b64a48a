package com.huawei.camera.camerakit;

import android.hardware.camera2.CameraCharacteristics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Makes camera characteristics keys for vendor tags. The public key constructor is hidden in the
 * platform, so it is reached by reflection.
 */
final class KeyGenerator {
    private KeyGenerator() {
    }

    /**
     * The key of the named tag, or null when the platform does not allow creating one.
     */
    @SuppressWarnings("unchecked")
    static <T> CameraCharacteristics.Key<T> generateCharacteristicsKey(String name, Class<?> type) {
        try {
            Constructor<?> constructor = CameraCharacteristics.Key.class.getConstructor(String.class, Class.class);
            return (CameraCharacteristics.Key<T>) constructor.newInstance(name, type);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
            | InvocationTargetException e) {
            return null;
        }
    }
}
