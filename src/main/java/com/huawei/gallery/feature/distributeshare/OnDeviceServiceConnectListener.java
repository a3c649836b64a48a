package com.huawei.gallery.feature.distributeshare;

/**
 * OnDeviceServiceConnectListener
 *
 */
public interface OnDeviceServiceConnectListener {
    /**
     * callback when the device service connection state changes
     *
     * @param connected whether the device service is connected
     */
    void onDeviceServiceConnected(boolean connected);

}
