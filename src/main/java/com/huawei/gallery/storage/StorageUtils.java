package com.huawei.gallery.storage;

import android.os.storage.StorageVolume;

/**
 * Storage ids as the media store's storage_id column holds them: 0x00010001 for the primary
 * storage, and for a removable volume its UUID's hash in the upper half with 1 in the lower half.
 */
public class StorageUtils {
    private static final int PRIMARY_STORAGE_ID = 0x00010001;

    private StorageUtils() {
    }

    public static String getStorageId(StorageVolume volume) {
        if (volume == null || volume.isPrimary() || volume.getUuid() == null) {
            return String.valueOf(PRIMARY_STORAGE_ID);
        }
        int upper = (volume.getUuid().hashCode() & 0x7fff) + 2;
        return String.valueOf((upper << 16) | 1);
    }
}
