package com.huawei.camera.camerakit;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Holds vendor camera characteristic keys; final, with only static members.
 */
public final class CharacteristicKey {
    /**
     * Zoom range supported by the current camera.
     *
     * @see CameraCharacteristics
     */
    public static final CameraCharacteristics.Key<Float[]> HW_ZOOM_RANGE_BANK =
            KeyGenerator.generateCharacteristicsKey("com.huawei.camerakit.hwZoomRangeBank", float[].class);
}
