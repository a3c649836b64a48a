/*
 * Stand-in for the device-to-device SDK's DeviceInfoExternalList (com.huawei.hwddmp.deviceinfo): the
 * device list the device monitor service hands back.
 */

package com.huawei.hwddmp.deviceinfo;

import java.util.List;

/**
 * A list of devices.
 */
public class DeviceInfoExternalList {
    private final List<DeviceInfoExternal> mList;

    public DeviceInfoExternalList(List<DeviceInfoExternal> list) {
        mList = list;
    }

    public List<DeviceInfoExternal> getList() {
        return mList;
    }
}
