/*
 * Callback that gives an animated view id and refreshes one device's item.
 */
package com.huawei.gallery.feature.distributeshare.alldevices;

public interface AnimatorUpdateListener {
    int getAnimatorViewId();

    void notifyItemChangeByDeviceId(String deviceId);
}
