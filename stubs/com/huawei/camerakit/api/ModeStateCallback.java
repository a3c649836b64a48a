/*
 * Stand-in for the camera kit service's mode callback (com.huawei.camerakit.api.ModeStateCallback).
 */

package com.huawei.camerakit.api;

/**
 * Told how creating and configuring a capture mode goes.
 */
public abstract class ModeStateCallback {
    public void onCreated(ModeInterface mode) {
    }

    public void onCreateFailed(String modeName, int errorCode, int code) {
    }

    public void onConfigured() {
    }

    public void onConfigureFailed(int errorCode) {
    }

    public void onReleased() {
    }

    public void onFatalError(int errorCode) {
    }
}
