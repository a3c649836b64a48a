/*
 * Stand-in for the device framework's StorageManagerEx (com.huawei.android.os.storage): finds a
 * volume by its UUID among the public storage volumes.
 */

package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

/**
 * Hidden members of StorageManager.
 */
public class StorageManagerEx {
    /**
     * The volume whose UUID matches, or null.
     */
    public static VolumeInfoEx findVolumeByUuid(StorageManager manager, String uuid) {
        if (manager == null || uuid == null) {
            return null;
        }
        for (StorageVolume volume : manager.getStorageVolumes()) {
            if (uuid.equals(volume.getUuid())) {
                return new VolumeInfoEx(volume);
            }
        }
        return null;
    }
}
