/*
 * Model for one device's album set; it stores the context and device id given at construction and
 * defines no behaviour.
 */
package com.huawei.gallery.distributeshare.devicealbumset;

import android.content.Context;

import com.huawei.gallery.feature.distributeshare.devicealbumset.DeviceAlbumSetContract;

public class DeviceAlbumSetModel implements DeviceAlbumSetContract.InterfaceModel {
    private Context mContext;
    private String mDeviceId;

    DeviceAlbumSetModel(Context context, String deviceId) {
        mContext = context;
        mDeviceId = deviceId;
    }
}
