/*
 * Stand-in for the device-to-device SDK's PeripheralList (com.huawei.hwddmp.deviceinfo): the
 * peripherals of a device as the device monitor service hands them back.
 */

package com.huawei.hwddmp.deviceinfo;

import java.util.List;

/**
 * A list of peripherals.
 */
public class PeripheralList {
    private final List<Peripheral> mList;

    public PeripheralList(List<Peripheral> list) {
        mList = list;
    }
}
