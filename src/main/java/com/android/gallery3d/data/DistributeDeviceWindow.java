package com.android.gallery3d.data;

import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;

import java.util.List;
import java.util.Optional;

/**
 * A view of the other devices the gallery can share with, taken when it is opened. Opened and
 * closed like the album and file windows, with try-with-resources.
 */
public class DistributeDeviceWindow implements AutoCloseable {
    private final List<DistributedDeviceInfo> mDevices;

    public DistributeDeviceWindow() {
        mDevices = DistributedDeviceFactory.getInstance().getDeviceList();
    }

    public int getCount() {
        return mDevices.size();
    }

    public List<DistributedDeviceInfo> getAllDevices() {
        return mDevices;
    }

    public Optional<DistributedDeviceInfo> getItem(String deviceId) {
        for (DistributedDeviceInfo device : mDevices) {
            if (device.getDeviceId() != null && device.getDeviceId().equals(deviceId)) {
                return Optional.of(device);
            }
        }
        return Optional.empty();
    }

    @Override
    public void close() {
    }
}
