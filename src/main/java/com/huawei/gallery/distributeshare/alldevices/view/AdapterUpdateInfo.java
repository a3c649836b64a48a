/*
 * Bundles a diff result, a new adapter item list and the P2P and AP device lists into one object.
 * Each chained add method stores its reference and returns this. The fields are package-private,
 * so classes in this package read them directly.
 */
package com.huawei.gallery.distributeshare.alldevices.view;

import androidx.recyclerview.widget.DiffUtil;

import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;

import java.util.List;

public class AdapterUpdateInfo {
    DiffUtil.DiffResult mResult;
    List<DeviceAdapterItem> mNewData;

    List<DeviceEntry> mP2pDevices;
    List<DeviceEntry> mApDevices;

    /**
     * Each add method overwrites the field, so calling one twice keeps the last value.
     */
    public AdapterUpdateInfo addResult(DiffUtil.DiffResult result) {
        mResult = result;
        return this;
    }

    public AdapterUpdateInfo addNewData(List<DeviceAdapterItem> newData) {
        mNewData = newData;
        return this;
    }

    public AdapterUpdateInfo addP2pDevices(List<DeviceEntry> p2pDevices) {
        mP2pDevices = p2pDevices;
        return this;
    }

    public AdapterUpdateInfo addApDevices(List<DeviceEntry> apDevices) {
        mApDevices = apDevices;
        return this;
    }
}
