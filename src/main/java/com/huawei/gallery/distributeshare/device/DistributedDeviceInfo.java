/*
 * Holds one remote device's id, name, type and network type, built from either SDK device record
 * or from plain strings. It also caches whether the device supports pulling data. That flag is
 * worked out on the first query made while the device is connected, then kept until it is set
 * again.
 */
package com.huawei.gallery.distributeshare.device;

import com.huawei.distributed.data.kvstore.common.DeviceInfo;
import com.huawei.gallery.distributeshare.DistributedDataApAccelerateHelper;
import com.huawei.hwddmp.deviceinfo.DeviceInfoExternal;

/**
 * Provides information about distributed devices.
 */
public class DistributedDeviceInfo {
    public static final String NETWORK_TYPE_WIFI = "NETWORK_TYPE_WIFI";
    public static final String NETWORK_TYPE_BLE = "NETWORK_TYPE_BLE";
    public static final String NETWORK_TYPE_BR = "NETWORK_TYPE_BR";
    public static final String DEVICE_NETWORK_TYPE_P2P = "NETWORK_TYPE_P2P";
    public static final String NETWORK_TYPE_DEFAULT = "NETWORK_TYPE_DEFAULT";

    private String mDeviceId;

    private String mDeviceName;

    private String mDeviceType;

    private String mNetworkType;

    /**
     * Meaningful only once mIsSupportPullDataInited is true.
     */
    private boolean mIsSupportPullData = false;

    /**
     * Written after the support value in setIsSupportPullData, so by Java's volatile ordering a
     * thread that reads true here also sees the stored support value.
     */
    private volatile boolean mIsSupportPullDataInited = false;

    /**
     * Init DistributedDeviceInfo
     *
     * @param deviceId    device unique id
     * @param deviceName  device name
     * @param deviceType  device type id
     * @param networkType network type
     */
    public DistributedDeviceInfo(String deviceId, String deviceName, String deviceType, String networkType) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mDeviceType = deviceType;
        mNetworkType = networkType;
    }

    /**
     * No network type is taken from the external record; NETWORK_TYPE_DEFAULT is stored, which the
     * list checks in isDeviceConnected do not treat as WIFI.
     */
    public DistributedDeviceInfo(DeviceInfoExternal deviceInfoExt) {
        this(deviceInfoExt.getDeviceId(), deviceInfoExt.getDeviceName(), deviceInfoExt.getDeviceType(),
                NETWORK_TYPE_DEFAULT);
    }

    public DistributedDeviceInfo(DeviceInfo deviceInfo) {
        this(deviceInfo.getId(), deviceInfo.getName(), deviceInfo.getType(), deviceInfo.getNetworkType());
    }

    /**
     * Type is empty and the network type is the default.
     */
    public DistributedDeviceInfo(String deviceId, String deviceName) {
        this(deviceId, deviceName, "", NETWORK_TYPE_DEFAULT);
    }

    /**
     * Get Current Device id.
     *
     * @return current device id
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Get Current Device Name.
     *
     * @return current device name
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Get Current Device Type.
     *
     * @return current device type.
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Support pull data
     */
    public boolean isIsSupportPullData() {
        // A device that is not connected always gives false, and the cache is neither read nor
        // filled in that case.
        if (!DistributedDeviceFactory.getInstance().isDeviceConnected(getDeviceId())) {
            return false;
        }
        // Two threads making the first query at once may both ask the helper; each stores its
        // result and marks the value as initialised.
        if (!mIsSupportPullDataInited) {
            setIsSupportPullData(DistributedDataApAccelerateHelper.getsInstance()
                    .isSupportPullData(getDeviceId()));
        }

        return mIsSupportPullData;
    }

    /**
     * Set Support pull data
     */
    public void setIsSupportPullData(boolean isSupportPullData) {
        mIsSupportPullData = isSupportPullData;
        mIsSupportPullDataInited = true;
    }

    public String getNetworkType() {
        return mNetworkType;
    }
}
