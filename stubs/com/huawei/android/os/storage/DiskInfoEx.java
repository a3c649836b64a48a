/*
 * Stand-in for the device framework's DiskInfoEx (com.huawei.android.os.storage): the disk under
 * a removable volume.
 */

package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

/**
 * A disk; removable disks that are not USB drives count as SD cards.
 */
public class DiskInfoEx {
    private final StorageVolume mVolume;

    DiskInfoEx(StorageVolume volume) {
        mVolume = volume;
    }

    public boolean isSd() {
        String description = String.valueOf(mVolume.getDescription(null));
        return mVolume.isRemovable() && !description.toUpperCase(java.util.Locale.ROOT).contains("USB");
    }
}
