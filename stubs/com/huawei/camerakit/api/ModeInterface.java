/*
 * Stand-in for the camera kit service's capture mode (com.huawei.camerakit.api.ModeInterface).
 */

package com.huawei.camerakit.api;

/**
 * A capture mode opened on a camera.
 */
public interface ModeInterface {
    String getModeName();

    void release();
}
