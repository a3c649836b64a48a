package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;

/**
 * Another device the gallery can show the albums of ("/distribute/device/<device id>"), named and
 * typed as the device reports itself; it counts the files the device shares.
 */
public class DistributeDevice extends MediaSet {
    private final GalleryApp mApplication;
    private final String mDeviceId;

    public DistributeDevice(Path path, GalleryApp application, String deviceId) {
        super(path, nextVersionNumber());
        mApplication = application;
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * The kind of device (phone, tablet, ...) as it reports itself; "" when it is not around.
     */
    public String getType() {
        try (DistributeDeviceWindow window = new DistributeDeviceWindow()) {
            DistributedDeviceInfo device = window.getItem(mDeviceId).orElse(null);
            return device == null || device.getDeviceType() == null ? "" : device.getDeviceType();
        }
    }

    @Override
    public String getName() {
        return DeviceModel.getInstance().getDeviceName(mDeviceId);
    }

    @Override
    public int getMediaItemCount() {
        try (DistributeFileWindow window = new DistributeFileWindow(mDeviceId, "")) {
            return window.getCount();
        }
    }
}
