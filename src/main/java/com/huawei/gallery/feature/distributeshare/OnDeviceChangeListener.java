/*
 * Argument-free callback registered through the share feature's addDeviceStateChangeListener.
 */
package com.huawei.gallery.feature.distributeshare;

public interface OnDeviceChangeListener {
    public void onDeviceChanged();
}
