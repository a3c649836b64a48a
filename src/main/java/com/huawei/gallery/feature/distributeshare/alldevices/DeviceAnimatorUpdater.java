/*
 * Tracks connect animations keyed by device id: startConnect takes a device id and a list item
 * holder, and getConnectingDeviceId, inAnimator and checkAnimatorList query that state.
 */
package com.huawei.gallery.feature.distributeshare.alldevices;

import android.view.View;

import com.huawei.gallery.ablumlist.adapter.ViewHolder;

import java.util.List;

public interface DeviceAnimatorUpdater {
    void updateConnectAnimator(String mDeviceId, View mLinItem);

    boolean startConnect(String deviceId, ViewHolder viewHolder, boolean isFocusOnDevice);

    String getConnectingDeviceId();

    void setListener(AnimatorUpdateListener animatorUpdateListener);

    int getAnimatorViewId();

    List<String> checkAnimatorList();

    boolean inAnimator(String deviceId);
}
