/*
 * Stand-in for the device service framework client (com.huawei.hsf.common.api.HsfApi). That
 * framework is a system app not present here: connecting reports it as missing (result 1).
 */

package com.huawei.hsf.common.api;

import android.content.Context;

/**
 * Connection to the device service framework.
 */
public final class HsfApi {
    /**
     * The framework is not installed.
     */
    public static final int SERVICE_MISSING = 1;

    private final OnConnectionListener listener;

    private HsfApi(Context context, OnConnectionListener listener) {
        this.listener = listener;
    }

    public static HsfApi newInstance(Context context, OnConnectionListener listener) {
        return new HsfApi(context, listener);
    }

    /**
     * Reports the missing framework to the listener.
     */
    public void connect() {
        if (listener != null) {
            listener.onConnectionFailed(SERVICE_MISSING);
        }
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Told how connecting went.
     */
    public interface OnConnectionListener {
        void onConnected();

        void onConnectionSuspended(int cause);

        void onConnectionFailed(int result);
    }
}
