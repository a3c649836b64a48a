/*
 * Holds a device's id and name as a value. Two instances are equal when both fields match, and the
 * hash uses the id alone. toString renders the pair as a JSON object string.
 */
package com.huawei.gallery.app.distributedsearch.model;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private static final String TAG = LogTags.getDistributeSearchTag("DeviceInfo");

    private String mDeviceId;
    private String mDeviceName;

    public DeviceInfo(String deviceId, String deviceName) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, so two devices with null names and equal ids
        // compare equal.
        return TextUtils.equals(mDeviceId, ((DeviceInfo) obj).getDeviceId())
                && TextUtils.equals(mDeviceName, ((DeviceInfo) obj).getDeviceName());
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, which stays consistent with equals because equal objects
        // share an id; a null or empty id hashes to 0.
        return TextUtils.isEmpty(mDeviceId) ? 0 : mDeviceId.hashCode();
    }

    @Override
    public String toString() {
        JSONObject deviceObject = new JSONObject();
        try {
            // Android's JSONObject.put removes the key for a null value, so a null id or name is
            // left out of the output.
            deviceObject.put("json_key_device_id", mDeviceId);
            deviceObject.put("json_key_device_name", mDeviceName);
        } catch (JSONException e) {
            // The exception is only logged, and the method still returns whatever keys were put
            // before it.
            GalleryLog.d(TAG, "json exception.");
        }
        return deviceObject.toString();
    }
}
