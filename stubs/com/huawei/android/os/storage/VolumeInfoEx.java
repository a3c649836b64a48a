/*
 * Stand-in for the device framework's VolumeInfoEx (com.huawei.android.os.storage): a storage
 * volume and the disk it lives on.
 */

package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

/**
 * A mounted volume; its disk is known for removable volumes only.
 */
public class VolumeInfoEx {
    private final StorageVolume mVolume;

    VolumeInfoEx(StorageVolume volume) {
        mVolume = volume;
    }

    /**
     * The disk of a removable volume, or null for built-in storage.
     */
    public DiskInfoEx getDisk() {
        return mVolume.isRemovable() ? new DiskInfoEx(mVolume) : null;
    }
}
