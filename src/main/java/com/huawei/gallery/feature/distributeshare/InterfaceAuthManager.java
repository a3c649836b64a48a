/*
 * Contract for authorising devices: send grant messages and results, report outcomes through an
 * AuthListener, build a barcode bitmap from text, and pause or resume.
 */
package com.huawei.gallery.feature.distributeshare;

import android.graphics.Bitmap;

public interface InterfaceAuthManager {
    public static final String KEY_DEVICE_ID = "device-id";

    public static enum AuthResult {
        SUCCESS, AUTHORING, NOT_IN_GROUP, NETWORK_ERROR, NO_CALL_BACK, MESSAGE_CHECK_FAILED
    }

    public interface AuthListener {
        public void onAuthResult(String deviceId, boolean result);
    }

    public AuthResult sendGrantMessage(String selectedDeviceId);

    public void setAuthListener(AuthListener authListener);

    public void pause();

    public void resume();

    public Bitmap makeBarCode(final String text);

    public void sendGrantResult(String selectedDeviceId, String result);

    /**
     * Takes a listener whose onManagerReady signals readiness, instead of returning a status.
     */
    public void waitManagerReady(OnManagerReadyListener listener);

    public interface OnManagerReadyListener {
        public void onManagerReady();
    }
}
