/*
 * Receives device online-state and name changes over binder, logs each one with the device id
 * passed through Utils.interceptDeviceId, and forwards it to a DeviceChangeCallback on the binder
 * thread itself; a null callback makes both calls do nothing.
 */
package com.huawei.distributed.data.callback;

import com.huawei.distributed.data.kvstore.common.DeviceChangeCallback;
import com.huawei.distributed.data.kvstore.common.DeviceInfo;
import com.huawei.distributed.data.kvstore.common.DeviceStatus;
import com.huawei.distributed.data.utils.Utils;
import com.huawei.distributed.data.utils.log.RSLog;

/**
 * 设备在线状态回调
 */
public class DeviceChangeCallbackBinderImpl extends IDeviceChangeCallbackBinder.Stub {
    private static final String TAG = "DeviceChangeCallbackBinderImpl";
    private DeviceChangeCallback callback;

    public DeviceChangeCallbackBinderImpl(DeviceChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(DeviceInfo deviceInfo, int deviceStatus) {
        if (callback != null) {
            RSLog.d(TAG, "onChanged deviceId: "
                    + Utils.interceptDeviceId(deviceInfo.getId()) + " status: " + deviceStatus);
            // The raw int status is mapped to a DeviceStatus by DeviceStatus.get before delivery,
            // and deviceInfo is dereferenced only when a callback is set.
            callback.onChanged(deviceInfo, DeviceStatus.get(deviceStatus));
        }
    }

    @Override
    public void onDeviceNameChanged(String deviceId, String deviceName) {
        if (callback != null) {
            RSLog.d(TAG, "onDeviceNameChanged deviceId: " + Utils.interceptDeviceId(deviceId));
            callback.onDeviceNameChanged(deviceId, deviceName);
        }
    }
}
