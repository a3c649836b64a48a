/*
 * Stand-in for the device framework's StorageVolumeEx (com.huawei.android.os.storage): reads a
 * storage volume's path through the public StorageVolume API.
 */

package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Hidden members of StorageVolume.
 */
public class StorageVolumeEx {
    /**
     * The volume's mount path, or null when the volume is not mounted.
     */
    public static String getPath(StorageVolume volume) {
        if (volume == null) {
            return null;
        }
        File directory = volume.getDirectory();
        return (directory == null) ? null : directory.getPath();
    }
}
