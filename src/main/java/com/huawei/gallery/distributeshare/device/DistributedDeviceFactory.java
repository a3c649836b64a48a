/*
 * Picks the device backend: the distributed-data implementation when the EMUI version check passes
 * or the SDK helper reports data-device support, and otherwise the nearby implementation.
 */
package com.huawei.gallery.distributeshare.device;

import com.android.gallery3d.util.EmuiHelper;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;

public class DistributedDeviceFactory {
    private DistributedDeviceFactory() {
    }

    public static DistributedDeviceInterface getInstance() {
        if (EmuiHelper.isEmuiVersionHigher1100()
                || DistributedDataSdkHelper.getsInstance().isSupportDataDeviceInterface(null)) {
            return DistributedDataDeviceInterface.getsInstance();
        } else {
            return DistributedNearbyDeviceInterface.getsInstance();
        }
    }
}
