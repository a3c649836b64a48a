/*
 * One adapter row: a view type and a device entry. The diff callback reads the entry only for view
 * type 2 and allows it to be null.
 */
package com.huawei.gallery.distributeshare.alldevices.view;

import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;

public class DeviceAdapterItem {
    int mViewType;
    DeviceEntry mDeviceEntry;

    public DeviceAdapterItem(int viewType, DeviceEntry deviceEntry) {
        mViewType = viewType;
        this.mDeviceEntry = deviceEntry;
    }
}
