package com.android.gallery3d.data;

import android.text.TextUtils;

import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInterface;

/**
 * Names the devices the gallery shares albums with: the name a device reports, or this device's
 * own name for its id.
 */
public final class DeviceModel {
    private static final DeviceModel INSTANCE = new DeviceModel();

    private DeviceModel() {
    }

    public static DeviceModel getInstance() {
        return INSTANCE;
    }

    /**
     * The name of the device of the id; "" for an id that no known device has.
     */
    public String getDeviceName(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        DistributedDeviceInterface devices = DistributedDeviceFactory.getInstance();
        if (deviceId.equals(devices.getLocalDeviceId())) {
            String localName = devices.getLocalDeviceName();
            return localName == null ? "" : localName;
        }
        for (DistributedDeviceInfo device : devices.getDeviceList()) {
            if (deviceId.equals(device.getDeviceId())) {
                return device.getDeviceName() == null ? "" : device.getDeviceName();
            }
        }
        return "";
    }
}
