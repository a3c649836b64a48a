/*
 * Bundles a device id, an album id, an info type and a trigger type into one value for use in the
 * distributed-share package.
 */
package com.huawei.gallery.distributeshare;

import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger.PackageInfoType;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger.TriggerType;

public class PackageInfo {
    /**
     * The fields are package-private, so classes in this package read them directly; the shorter
     * constructors leave the device and album ids null.
     */
    String mDeviceId;
    String mAlbumId;
    DistributedInterfaceTrigger.PackageInfoType mInfoType;
    DistributedInterfaceTrigger.TriggerType mTriggerType;

    public PackageInfo(PackageInfoType infoType, TriggerType triggerType) {
        this(null, null, infoType, triggerType);
    }

    public PackageInfo(String deviceId, PackageInfoType infoType, TriggerType triggerType) {
        this(deviceId, null, infoType, triggerType);
    }

    public PackageInfo(String deviceId, String albumId,
                       PackageInfoType infoType, TriggerType triggerType) {
        mDeviceId = deviceId;
        mAlbumId = albumId;
        mInfoType = infoType;
        mTriggerType = triggerType;
    }

    @Override
    public String toString() {
        // The trigger type is not part of this text.
        return "infoType : " + mInfoType + " / deviceId : " + mDeviceId + " / albumId : " + mAlbumId;
    }
}
